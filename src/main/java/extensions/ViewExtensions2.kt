package extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Shows the root view of the binding. */
fun ViewBinding.showRoot() {
    root.visibility = View.VISIBLE
}

/** Shows the root view of the binding. */
fun View.showRoot() {
    rootView.visibility = View.VISIBLE
}

/** Scrolls the list back to its first item. */
fun RecyclerView.scrollToTop() {
    scrollToPosition(0)
}

/** The activity this context is, or wraps; null if there is none. */
val Context.activity: Activity?
    get() = toActivity()

/** The activity this context is, or wraps; null if there is none. */
fun Context.activity(): Activity? = toActivity()

/** Shows [message] in a toast; a long one unless [short]. Empty messages show nothing. */
fun Context.showMessage(message: CharSequence?, short: Boolean = true) {
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, if (short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
}

/** Shows [message] in a toast on the view's context (see [Context.showMessage]). */
fun View.showMessage(message: CharSequence?, short: Boolean = true) = context.showMessage(message, short)

/** The child at [index], or null when there is none. */
fun ViewGroup.childAt(index: Int): View = getChildAt(index)

/** Runs [action] on a click, ignoring quick repeats. */
fun View.setClick(action: () -> Unit) = onClick(true, action)

/**
 * Sets the compound drawables (start, top, end, bottom) of the text view. With [drawableSize] each
 * drawable is sized to that square; [endPadding] sets the padding between text and drawables.
 */
fun android.widget.TextView.setCompoundDrawables(
    start: Drawable? = null,
    top: Drawable? = null,
    end: Drawable? = null,
    bottom: Drawable? = null,
    drawableSize: Int? = null,
    endPadding: Int? = null,
) {
    if (drawableSize != null) {
        listOf(start, top, end, bottom).forEach { it?.setBounds(0, 0, drawableSize, drawableSize) }
        setCompoundDrawablesRelative(start, top, end, bottom)
    } else {
        setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }
    if (endPadding != null) compoundDrawablePadding = endPadding
}

/** Loads [drawable] into the image view. */
fun android.widget.ImageView.loadDrawable(drawable: Drawable?) = setImageDrawable(drawable)

/** Loads the drawable resource [id] into the image view. */
fun android.widget.ImageView.loadDrawable(id: Int) = setImageResource(id)

/** Turns clipping of the children and of the padding of this group on or off together. */
fun ViewGroup.setClipEnabled(enabled: Boolean) {
    clipChildren = enabled
    clipToPadding = enabled
}
