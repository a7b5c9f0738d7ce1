package util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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
