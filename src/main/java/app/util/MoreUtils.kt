package app.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import extensions.loadImage
import extensions.onClick
import extensions.toPriceString
import kotlinx.coroutines.launch

/** The text of a string resource, from the view's context. */
fun View.getText(id: Int): CharSequence = context.getText(id)

/** The string resource formatted with [arg]. */
fun View.getTextWithArg(id: Int, arg: Any?): String = context.getString(id, arg)

/** The string, or "" when it is null. */
fun String?.nullToEmpty(): String = this ?: ""

/** A dimension resource in whole pixels. */
fun Context.resolveDimension(id: Int): Int = resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.resolveDimension(id: Int): Int = resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun RecyclerView.ViewHolder.resolveDimension(id: Int): Int = itemView.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Context.dimenPixels(id: Int): Int = resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Fragment.dimenPixels(id: Int): Int = resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.dimenPixels(id: Int): Int = resources.getDimensionPixelSize(id)

/** [dp] density-independent pixels in whole pixels. */
fun Resources.dpFloatToPx(dp: Float): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** Runs [action] on a click, ignoring quick repeats. */
fun View.onSafeClick(action: () -> Unit) = onClick(true, action)

/** Loads the image at [url] into the view; [appId] names the game it belongs to. */
fun ImageView.loadImageFromUrl(url: String?, appId: String? = null) = loadImage(url, appId = appId)

/** The number as plain text: at most two decimals, no trailing zeros. */
fun formatDouble(value: Double): String = value.toPriceString()

/** Starts [block] on the main thread in this scope. */
fun kotlinx.coroutines.CoroutineScope.launchUICoroutine(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
    launch(kotlinx.coroutines.Dispatchers.Main, block = block)

/** Starts [block] on the IO dispatcher in this scope. */
fun kotlinx.coroutines.CoroutineScope.launchOnIO(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
    launch(kotlinx.coroutines.Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> runCoroutineAwait(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, block)

/** Offers [value] to the channel without suspending; false when it is full or closed. */
fun <E> kotlinx.coroutines.channels.SendChannel<E>.sendSafely(value: E): Boolean = trySend(value).isSuccess
