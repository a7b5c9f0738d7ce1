package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import extensions.onClick
import extensions.toActivity
import extensions.toLaunchable
import extensions.loadImage

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.setOnClickAction(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.setSafeClickListener(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.setSafeOnClickListener(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click of the view, ignoring quick repeats. */
fun View.clickWith(action: () -> Unit) = onClick(true, action)

/** The activity this context is, or wraps; throws when there is none. */
fun Context.asActivity(): Activity = toActivity() ?: throw IllegalStateException("No activity behind $this")

/** The number in the string, or [default] when it is null or no number. */
fun String?.parseDouble(default: Double = 0.0): Double = this?.trim()?.toDoubleOrNull() ?: default

/** The context as something that can start activities. */
fun Context.findActivityLaunchable(): com.netease.ps.sparrow.activity.ActivityLaunchable = toLaunchable()

/** Loads the image at [url] into the view. */
fun android.widget.ImageView.loadImageUrl(url: String?) = loadImage(url)

/** Shows the view when [condition] holds, else removes it from the layout. */
fun View.setVisibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

/** Gives the button its light look: a light background with the text in the highlight colour. */
fun com.netease.ps.sly.candy.view.ProgressButton.styleAsLight() {
    setButtonBackgroundStyleColor(com.netease.buff.R.color.light_background)
    setTextColor(androidx.core.content.ContextCompat.getColor(context, com.netease.buff.R.color.highlight))
}
