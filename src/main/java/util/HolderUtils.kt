package util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import extensions.onClick
import extensions.showKeyboard
import extensions.viewScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The items joined into one string, [separator] between each two. */
fun joinStrings(separator: String, items: Iterable<Any?>): String = items.joinToString(separator)

/** Shows the text of a string resource in a short toast. */
fun Context.showToastRes(id: Int) {
    Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show()
}

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> runCoroutineResult(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** Whether the view has been laid out at least once. */
fun View.ensureLaidOut(): Boolean = isLaidOut

/** Focuses the view and shows the soft keyboard for it. */
fun View.requestEditFocus() = showKeyboard()

/** The characters from [start] to [end], both limited to the string's bounds. */
fun String.sliceSafe(start: Int, end: Int): String {
    val s = start.coerceIn(0, length)
    return substring(s, end.coerceIn(s, length))
}

/** The elements from [start] to [end], both limited to the list's bounds. */
fun <T> List<T>.sliceSafe(start: Int, end: Int): List<T> {
    val s = start.coerceIn(0, size)
    return subList(s, end.coerceIn(s, size))
}

/** The text without leading and trailing whitespace. */
fun String.trimText(): String = trim()

/** The string, or "" when it is null. */
fun String?.orBlank(): String = this ?: ""

/** Shows [message] in a short snackbar at this view. */
fun View.showSnackBar(message: CharSequence?) = showSnackbar(message)

/** The whole number in the string; null, blank or unparsable text counts as 0. */
fun String?.toLongOrZero(): Long = this?.trim()?.toLongOrNull() ?: 0L

/** The value rounded up to a whole number. */
fun Float.ceilToInt(): Int = kotlin.math.ceil(this).toInt()

/** The value rounded up to a whole number. */
fun Double.ceilToInt(): Int = kotlin.math.ceil(this).toInt()

/** The colour that theme attribute [attr] points at. */
fun Context.getColorAttr(attr: Int): Int {
    val value = android.util.TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

/** The colour that theme attribute [attr] points at, in the view's theme. */
fun View.getColorAttr(attr: Int): Int = context.getColorAttr(attr)

/** The colour that theme attribute [attr] points at, in the fragment's theme. */
fun Fragment.getColorAttr(attr: Int): Int = requireContext().getColorAttr(attr)

/** Sets the margins given (others keep their values); needs margin layout params. */
fun View.updateLayoutMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchCall(block: suspend CoroutineScope.() -> Unit): Job =
    itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchOnHolder(block: suspend CoroutineScope.() -> Unit): Job =
    itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the item view's lifecycle owner. */
fun RecyclerView.ViewHolder.launchInHolder(block: suspend CoroutineScope.() -> Unit): Job =
    itemView.viewScope().launch(Dispatchers.Main, block = block)

/** Runs [block] on the IO dispatcher in the item view's scope; its result is awaited from the [Deferred]. */
fun <T> RecyclerView.ViewHolder.asyncInScope(block: suspend CoroutineScope.() -> T): Deferred<T> =
    itemView.viewScope().async(Dispatchers.IO, block = block)

/** A view-related value computed on first use, then kept. */
fun <T> viewBound(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setThrottledClick(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.clickWithGuard(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setProperOnClickListener(action: () -> Unit) = onClick(true, action)

/** Makes the view visible. */
fun View.makeVisible() {
    visibility = View.VISIBLE
}

/** Tints the image of the view with [color]. */
fun android.widget.ImageView.setImageTint(color: Int) {
    androidx.core.widget.ImageViewCompat.setImageTintList(this, android.content.res.ColorStateList.valueOf(color))
}

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> runOnIo(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** The string cut to [maxLength] characters, with an ellipsis when it was longer. */
fun String.truncateWithEllipsis(maxLength: Int): String = if (length <= maxLength) this else take(maxLength) + "\u2026"

/** Starts [block] on the main thread in this scope; a failure is logged instead of thrown. */
fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(block)

/** Starts [block] on the main thread in this scope; a failure is logged instead of thrown. */
fun CoroutineScope.launchIgnoreErrors(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(block)

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the [Deferred]. */
fun <T> CoroutineScope.launchDeferred(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Dispatchers.IO, block = block)

/** [dp] density-independent pixels, rounded to whole pixels. */
fun android.content.res.Resources.dpToPxR(dp: Float): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** Sets [text] only when it differs from the shown text (keeps the cursor and avoids relayout). */
fun android.widget.TextView.setTextIfChanged(text: CharSequence?) {
    if (this.text?.toString() != text?.toString()) this.text = text
}

/** Sets the start drawable of the text view (with its intrinsic bounds), keeping the others. */
fun android.widget.TextView.setCompoundStartDrawable(drawable: android.graphics.drawable.Drawable?) {
    val d = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, d[1], d[2], d[3])
}

/** The amount rounded to whole cents. */
fun roundCents(amount: Double): Double = kotlin.math.round(amount * 100) / 100.0
