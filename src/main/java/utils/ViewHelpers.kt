package utils

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.content.Context

/** Fades the view in from transparent, making it visible first; [onEnd] runs when it is in. */
fun View.fadeIn(duration: Long = 200L, startDelay: Long = 0L, onEnd: (() -> Unit)? = null) {
    if (visibility == View.VISIBLE && alpha == 1f) {
        onEnd?.invoke()
        return
    }
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setStartDelay(startDelay).setListener(null)
        .withEndAction { onEnd?.invoke() }.start()
}

/** Fades the view out and then gives it [endVisibility]. */
fun View.fadeOut(endVisibility: Int = View.GONE, duration: Long = 200L) {
    if (visibility != View.VISIBLE) {
        visibility = endVisibility
        return
    }
    animate().cancel()
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = endVisibility
        alpha = 1f
    }.start()
}

/** Shows the view when [condition] holds, else removes it from the layout. */
fun View.visibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

/** Shows [message] in a toast. */
fun Context.toast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, duration).show()
}

/** Shows [message] in a toast on the view's context. */
fun View.toast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) = context.toast(message, duration)

/** A value computed on first use, then kept (thread-safe). */
fun <T> lazyInit(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * The tag that a FragmentPagerAdapter gives the fragment of item [id] in the pager with view id
 * [viewId] ("android:switcher:<viewId>:<id>").
 */
fun fragmentTag(viewId: Int, id: Long): String = "android:switcher:$viewId:$id"

/** An anti-aliased fill paint of [color]. */
fun createPaint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

/** Inflates [layout] into this group; attaches it when [attachToRoot]. */
fun ViewGroup.inflate(layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/**
 * Fills [rect] with the part of this view that shows on screen, in screen coordinates; an empty
 * rect when none of it shows.
 */
fun View.getTrueVisibleRect(rect: android.graphics.Rect) {
    if (!getGlobalVisibleRect(rect)) {
        rect.setEmpty()
        return
    }
    // Global coordinates are relative to the window; the window's own offset makes them screen
    // coordinates.
    val window = IntArray(2)
    rootView.getLocationOnScreen(window)
    rect.offset(window[0], window[1])
}

/** The string [id] from the view's context. */
fun View.getViewString(id: Int): String = context.getString(id)
