package util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.onClick
import extensions.toLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shows [message] in a short snackbar at this view; empty messages show nothing. */
fun View.showSnackbar(message: CharSequence?) {
    if (message.isNullOrEmpty()) return
    Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
}

/** This value, or [default] when it is null. */
fun <T : Any> T?.orDefault(default: T): T = this ?: default

/** Runs [block] on a click, ignoring quick repeats. */
fun View.setThrottledClickListener(block: () -> Unit) = onClick(true, block)

/** The price in the string as a number; unparsable text counts as 0. */
fun String?.parsePrice(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** The context as something that can start activities. */
fun Context.toActivityLaunchable(): ActivityLaunchable = toLaunchable()

/** Removes the root view of the binding from the layout. */
fun ViewBinding.hideRoot() {
    root.visibility = View.GONE
}

/** The inflater of the view's context. */
fun View.inflaterOf(): LayoutInflater = LayoutInflater.from(context)

/** The inflater of [parent]'s context. */
fun inflaterOf(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)

/** Sets the margins given (others keep their values); needs margin layout params. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}

/** Shows the view when [shown] holds, else removes it from the layout. */
fun View.setShown(shown: Boolean) {
    visibility = if (shown) View.VISIBLE else View.GONE
}

/** The value limited to [min]..[max]. */
fun Int.clamp(min: Int, max: Int): Int = coerceIn(min, max)

/** Starts [block] on the main thread in this scope; a failure is logged instead of thrown. */
fun CoroutineScope.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main) {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        android.util.Log.w("launchSafely", "coroutine failed", e)
    }
}

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the [Deferred]. */
fun <T> CoroutineScope.startAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> runCoroutine(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** The value rounded to the nearest whole number. */
fun toRoundedInt(value: Float): Int = kotlin.math.round(value).toInt()

/** The number in the string; null, blank or unparsable text counts as 0. */
fun String?.toSafeDouble(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** The part of the string from [start] to [end], both limited to the string's bounds. */
fun String.safeSubstring(start: Int, end: Int): String {
    val s = start.coerceIn(0, length)
    return substring(s, end.coerceIn(s, length))
}

/** A price as the server sends it ("12.5") in cents (1250), as the headers format it; null, blank or unparsable text counts as 0. */
fun String?.parseLong(): Long = toPriceLong()

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> await(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** The inflater of the view's context. */
val View.viewInflater: LayoutInflater
    get() = LayoutInflater.from(context)
