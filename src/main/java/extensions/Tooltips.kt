package extensions

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Shows [text] in a bubble next to this view: the bubble's [tooltipGravity] corner is put on this
 * view's [anchorGravity] corner, moved by [xOffset] and [yOffset] pixels. [block] runs once the
 * bubble shows; a tap on the bubble or outside closes it. [textAlignment] is the gravity of the
 * text inside the bubble.
 */
fun View.showTooltip(
    text: CharSequence,
    anchorGravity: Int = Gravity.TOP or Gravity.END,
    tooltipGravity: Int = Gravity.BOTTOM or Gravity.END,
    xOffset: Int = 0,
    yOffset: Int = 0,
    block: () -> Unit = {},
    textAlignment: Int = Gravity.START
): PopupWindow? {
    if (windowToken == null) return null
    val density = resources.displayMetrics.density
    val padding = (8 * density).toInt()
    val textView = TextView(context).apply {
        this.text = text
        gravity = textAlignment
        setTextColor(Color.WHITE)
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(0xE6000000.toInt())
            cornerRadius = 4 * density
        }
    }
    val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    popup.isOutsideTouchable = true
    textView.setOnClickListener { popup.dismiss() }
    textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

    val location = IntArray(2)
    getLocationInWindow(location)
    val anchor = Gravity.getAbsoluteGravity(anchorGravity, layoutDirection)
    val tooltip = Gravity.getAbsoluteGravity(tooltipGravity, layoutDirection)
    val anchorX = location[0] + horizontalPart(anchor, width)
    val anchorY = location[1] + verticalPart(anchor, height)
    val x = anchorX - horizontalPart(tooltip, textView.measuredWidth) + xOffset
    val y = anchorY - verticalPart(tooltip, textView.measuredHeight) + yOffset
    popup.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y)
    block()
    return popup
}

/** The x of the [gravity] side of a box [size] wide, from its left. */
private fun horizontalPart(gravity: Int, size: Int): Int = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
    Gravity.RIGHT -> size
    Gravity.CENTER_HORIZONTAL -> size / 2
    else -> 0
}

/** The y of the [gravity] side of a box [size] high, from its top. */
private fun verticalPart(gravity: Int, size: Int): Int = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
    Gravity.BOTTOM -> size
    Gravity.CENTER_VERTICAL -> size / 2
    else -> 0
}

/** Shows [text] in a bubble above this view, moved down by [yOffset] pixels. */
fun View.popupText(text: CharSequence, yOffset: Int) {
    showTooltip(text, yOffset = yOffset)
}
