package extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import utils.fadeIn

/** Starts [block] on the IO dispatcher in this scope. */
fun CoroutineScope.launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)

/** Starts [block] on the IO dispatcher in the fragment's lifecycle scope. */
fun Fragment.launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.IO, block = block)

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchUi(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Starts [block] on the IO dispatcher in this scope. */
fun CoroutineScope.launchOnIo(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)

/** Starts [block] on the main thread in the fragment's lifecycle scope. */
fun Fragment.launchUi(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(Dispatchers.Main, block = block)

/** Starts [block] on the main thread in the scope of the view's lifecycle owner. */
fun View.launchUi(block: suspend CoroutineScope.() -> Unit): Job = viewScope().launch(Dispatchers.Main, block = block)

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> withUI(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> runTask(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** Fades the view out and then gives it [endVisibility]. */
fun View.hideWithAnimation(endVisibility: Int = View.GONE) {
    if (visibility != View.VISIBLE) {
        visibility = endVisibility
        return
    }
    animate().cancel()
    animate().alpha(0f).setDuration(200L).withEndAction {
        visibility = endVisibility
        alpha = 1f
    }.start()
}

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setOnSafeClickListener(action: () -> Unit) = onClick(true, action)

/** The context as something that can start activities. */
val Context.activityLaunchable: ActivityLaunchable
    get() = toLaunchable()

/** The context as something that can start activities. */
fun Context.activityLaunchable(): ActivityLaunchable = toLaunchable()

/** The drawable of a drawable resource, or null when there is none. */
fun View.drawableOrNull(id: Int): Drawable? = if (id == 0) null else ContextCompat.getDrawable(context, id)

/** Sets the paddings given (others keep their values). */
fun View.setPaddings(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)
}

/** A value computed on first use, then kept (thread-safe). */
fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

/** The value rounded to the nearest whole number. */
fun Float.rounded(): Int = roundToInt()

/** The value rounded to the nearest whole number. */
fun Double.rounded(): Int = roundToInt()

/** Runs [block] on the IO dispatcher in this scope; its result is awaited from the returned [Deferred]. */
fun <T> CoroutineScope.asyncOnWorkers(block: suspend CoroutineScope.() -> T): kotlinx.coroutines.Deferred<T> =
    async(Dispatchers.IO, block = block)

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> withWorkers(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

/** True while at least part of the view is on screen. */
fun View.isVisibleOnScreen(): Boolean = isShown && getGlobalVisibleRect(android.graphics.Rect())

/** True when the view is attached to a window and has been laid out. */
val View.isAttachedAndLaidOut: Boolean
    get() = isAttachedToWindow && isLaidOut

/** Runs [action] on a click, ignoring quick repeats. */
fun View.clickToShrink(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.invisibleDebouncingOnClickListener(action: () -> Unit) = onClick(true, action)

/** A text width in whole pixels, rounded up. */
fun toPixelSize(width: Float): Int = kotlin.math.ceil(width).toInt()

/** The string cut to at most [maxLength] characters. */
fun String.truncate(maxLength: Int): String = take(maxLength)

/** Shows the root of [binding]. */
fun showBinding(binding: androidx.viewbinding.ViewBinding) {
    binding.root.visibility = View.VISIBLE
}

/** Removes the root of [binding] from the layout. */
fun hideBinding(binding: androidx.viewbinding.ViewBinding) {
    binding.root.visibility = View.GONE
}

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setOnClickViewThrottle(action: () -> Unit) = onClick(true, action)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.applyClickEffect(action: () -> Unit) = onClick(true, action)

/** The number formatted with [pattern] (a `String.format` pattern such as "%.2f"), in the US locale. */
fun Double.format(pattern: String): String = String.format(java.util.Locale.US, pattern, this)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.doOnClick(action: () -> Unit) = onClick(true, action)

/** Scrolls a linear list so that item [position] sits [offset] pixels below the top. */
fun androidx.recyclerview.widget.RecyclerView.scrollToPositionWithOffset(position: Int, offset: Int) {
    (layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
}

/** Starts [block] on the main thread in the scope of the fragment's view. */
fun Fragment.launchOnViewScope(block: suspend CoroutineScope.() -> Unit): Job =
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main, block = block)

/** Fades the view in, making it visible. */
fun View.appearUp() = fadeIn()

/** Fades the view out, removing it from the layout. */
fun View.disappear() = hideWithAnimation()

/** Fades the view in: the counterpart of [hideWithAnimation]. */
fun View.showWithAnimation() = fadeIn()

/**
 * Runs [action] once, just before the view's next draw; [proceed] is what the pre-draw listener
 * answers (false cancels that frame's drawing).
 */
fun View.onPreDrawOnce(proceed: Boolean = true, action: () -> Unit) {
    val observer = viewTreeObserver
    observer.addOnPreDrawListener(object : android.view.ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (observer.isAlive) observer.removeOnPreDrawListener(this) else viewTreeObserver.removeOnPreDrawListener(this)
            action()
            return proceed
        }
    })
}

/** Shakes the view sideways, to point at a wrong input. */
fun View.shakeHorizontal() = shake()

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> withUIContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Disables the view. */
fun View.disable() {
    isEnabled = false
}

/** Enables the view. */
fun View.enable() {
    isEnabled = true
}

/** Removes the root view of the binding from the layout. */
fun androidx.viewbinding.ViewBinding.goneRoot() {
    root.visibility = View.GONE
}

/** The string, or null when it is null or blank. */
fun String?.ifNotBlank(): String? = this?.takeIf { it.isNotBlank() }

/** Runs [block] on the IO dispatcher in the scope of the view's lifecycle owner; its result is awaited from the [kotlinx.coroutines.Deferred]. */
fun <T> View.asyncInView(block: suspend CoroutineScope.() -> T): kotlinx.coroutines.Deferred<T> =
    viewScope().async(Dispatchers.IO, block = block)

/** Removes the text view from the layout when it has no text. */
fun android.widget.TextView.hideIfEmpty() {
    if (text.isNullOrEmpty()) visibility = View.GONE
}

/** Starts [block] on the main thread in this scope. */
fun CoroutineScope.launchSimple(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** The seconds as milliseconds. */
fun Long.secondsToMillis(): Long = this * 1000L
