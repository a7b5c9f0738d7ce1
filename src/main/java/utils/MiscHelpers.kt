package utils

import android.content.Context
import android.view.View
import extensions.onClick
import extensions.toPriceString
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.toLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The number in the string; null, blank or unparsable text counts as 0. */
fun String?.toDoubleOrZero(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> defer(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** The context as something that can start activities. */
fun Context.getActivityLaunchable(): ActivityLaunchable = toLaunchable()

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> withBackground(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** The colour that theme attribute [attr] points at. */
fun Context.getAttrColor(attr: Int): Int {
    val value = android.util.TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) androidx.core.content.ContextCompat.getColor(this, value.resourceId) else value.data
}

/** The colour that theme attribute [attr] points at in [context]'s theme. */
@JvmName("getAttrColorOf")
fun getAttrColor(context: Context, attr: Int): Int = context.getAttrColor(attr)

/** Shows [message] in a short toast on [context]. */
fun toastNotice(context: Context, message: CharSequence?) {
    if (message.isNullOrEmpty()) return
    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
}

/** Shows [message], telling of a success, in a short toast on [context]. */
fun toastSuccess(context: Context, message: CharSequence?) = toastNotice(context, message)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setOnDebouncedClick(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setOnDebounceClickListener(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.clickable(action: () -> Unit) = onClick(true, action)

/** Sets the foreground drawable of the view (null clears it). */
fun View.setForegroundCompat(drawable: android.graphics.drawable.Drawable?) {
    foreground = drawable
}

/** [context] as something that can start activities. */
fun launchableOf(context: Context): ActivityLaunchable = context.toLaunchable()

/** Sets the paddings given (others keep their values). */
fun View.applyPadding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)
}

/** The colour that theme attribute [attr] points at. */
fun Context.colorFromAttr(attr: Int): Int = getAttrColor(attr)

/** The colour that theme attribute [attr] points at, in the view's theme. */
fun View.colorFromAttr(attr: Int): Int = context.getAttrColor(attr)

/** Fades the view out and then gives it [endVisibility]. */
fun View.hideAnimated(endVisibility: Int = View.GONE) = fadeOut(endVisibility)

/** The number text without trailing zeros after the decimal point, e.g. "12.50" -> "12.5", "3.00" -> "3". */
fun String.trimZeros(): String = if (contains('.')) trimEnd('0').trimEnd('.') else this

/** [price] as plain text: at most two decimals, no trailing zeros. */
fun formatPriceValue(price: Double): String = price.toPriceString()
