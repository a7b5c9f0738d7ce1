package extensions

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The items joined into one string, [separator] between each two. */
fun join(separator: String, items: Iterable<Any?>): String = items.joinToString(separator)

/** The tag that a FragmentPagerAdapter gives the fragment of item [id] in the pager with view id [viewId]. */
fun pagerFragmentTag(viewId: Int, id: Long): String = "android:switcher:$viewId:$id"

/** Shows the view when [condition] holds, else removes it from the layout. */
fun View.showIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

/** Runs [action] on the UI thread after [delayMillis]. */
fun View.runAfter(delayMillis: Long, action: () -> Unit) {
    postDelayed({ action() }, delayMillis)
}

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setOnClickListenerThrottled(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setDebouncedOnClickListener(action: () -> Unit) = onClick(true, action)

/** The number in the string, or [default] when it is null or no number. */
fun String?.parseDoubleOrDefault(default: Double): Double = this?.trim()?.toDoubleOrNull() ?: default

/** The price in the string as a number; null, blank or unparsable text counts as 0. */
fun String?.toPriceDouble(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** The string cut to [maxLength] characters, with an ellipsis when it was longer. */
fun String.ellipsize(maxLength: Int): String = if (length <= maxLength) this else take(maxLength) + "\u2026"

/** Loads the avatar at [url] into the view, cropped to a circle. */
fun ImageView.loadAvatar(url: String?) = loadImage(url, circleCrop = true)

/** The context as something that can start activities (see [toLaunchable]). */
fun Context.findLaunchable(): ActivityLaunchable = toLaunchable()

/** The context as something that can start activities (see [toLaunchable]). */
fun Context.activityOf(): ActivityLaunchable = toLaunchable()

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> runOnMain(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> runInBackground(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** Logs [error] under [tag]; used where a failure must not stop the caller. */
internal fun logFailure(tag: String, error: Throwable) {
    Log.w(tag, "failed", error)
}
