package Hg

import android.view.View
import extensions.onClick

/** Runs [action] on the first click of a burst; quick repeats are ignored. */
fun View.throttleFirstClick(action: () -> Unit) = onClick(true, action)
