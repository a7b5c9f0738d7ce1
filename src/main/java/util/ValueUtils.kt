package util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.toActivity
import extensions.toLaunchable
import kotlin.math.roundToLong

/** The amount in cents (hundredths), rounded. */
fun Double.toCents(): Long = (this * 100).roundToLong()

/** The amount in the string in cents; unparsable text counts as 0. */
fun String.parseCents(): Long = parseDoubleOr(0.0).toCents()

/** The number in the string, or [default] when it is no number. */
fun String?.parseDoubleOr(default: Double = 0.0): Double = this?.trim()?.toDoubleOrNull() ?: default

/** The value of an integer resource (used for colours held as integers). */
fun Resources.getIntCompat(id: Int): Int = ResourcesCompat.getColor(this, id, null)

/** Shows [message] in a toast; [duration] is [Toast.LENGTH_SHORT] or [Toast.LENGTH_LONG]. */
fun Context.showToast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, duration).show()
}

/** Shows the text of a string resource in a short toast. */
fun Context.showToast(messageId: Int) = showToast(getString(messageId))

/** Shows [message] in a toast on [context]. */
@JvmName("showToastOfContext")
fun showToast(context: Context, message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) =
    context.showToast(message, duration)

/** Shows [message] in a toast on [context], a long one when [long]. */
@JvmName("showToastOfContextLong")
fun showToast(context: Context, message: CharSequence?, long: Boolean) =
    showToast(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)

/** Shows [message] in a short toast on the view's context. */
fun View.showToast(message: CharSequence?) = context.showToast(message)

/** The activity this context is, or wraps; null if there is none. */
fun Context.findActivity(): Activity? = toActivity()

/** The activity [context] is, or wraps; null if there is none. */
@JvmName("findActivityOfContext")
fun findActivity(context: Context): Activity? = context.toActivity()

/** The context as something that can start activities. */
val Context.launchable: ActivityLaunchable
    get() = toLaunchable()

/** The context as something that can start activities. */
fun Context.launchable(): ActivityLaunchable = toLaunchable()

/** The inflater of the view's context. */
val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

/** The inflater of the view's context. */
fun View.layoutInflater(): LayoutInflater = LayoutInflater.from(context)

/** A value computed on first use, then kept (thread-safe). */
fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)

/** Makes the view visible. */
fun View.showView() {
    visibility = View.VISIBLE
}

/** Removes the view from the layout (GONE). */
fun View.hideView() {
    visibility = View.GONE
}

/** The activity this context is, or wraps; null if there is none. */
val Context.findActivity: Activity?
    get() = toActivity()
