package util

import android.view.View
import extensions.onClick

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.setClickAction(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click of [view], ignoring quick repeats. */
@JvmName("setClickActionOfView")
fun setClickAction(view: View, action: () -> Unit) = view.onClick(true, action)

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.clicked(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.bindClick(action: () -> Unit) = onClick(true, action)
