package utils

import android.content.Context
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
