package util

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.R

/** The square of this number. */
fun Int.sqr(): Int = this * this

/**
 * Runs [action] once, just before this view's next draw, and lets that draw go ahead.
 */
fun View.doOnceOnPreDraw(action: () -> Unit) {
    val observer = viewTreeObserver
    observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            } else {
                viewTreeObserver.removeOnPreDrawListener(this)
            }
            action()
            return true
        }
    })
}

/**
 * Shows [tip] in a bubble next to this view: the bubble's [gravity] edge is placed at this view's
 * [anchorGravity] edge, moved by [xOffset] and [yOffset] pixels. A touch on the bubble or outside
 * it dismisses it and runs [onDismiss]. [arrowGravity] tells which side the bubble lines up with.
 */
@SuppressLint("ClickableViewAccessibility", "RtlHardcoded")
fun View.showGuideTip(
    tip: String,
    gravity: Int,
    anchorGravity: Int,
    xOffset: Int,
    yOffset: Int,
    onDismiss: (() -> Unit)? = null,
    arrowGravity: Int = Gravity.START,
): PopupWindow {
    val res = resources
    val padding = res.dpToPx(8)
    val textView = TextView(context).apply {
        text = tip
        setTextColor(res.getColor(R.color.text_on_accent, null))
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(res.getColor(R.color.tip_highlight, null))
            cornerRadius = res.dpToPx(4).toFloat()
        }
        this.gravity = arrowGravity or Gravity.CENTER_VERTICAL
    }
    val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    popup.isOutsideTouchable = true
    popup.setOnDismissListener { onDismiss?.invoke() }
    textView.setOnTouchListener { _, event ->
        if (event.actionMasked == MotionEvent.ACTION_DOWN) popup.dismiss()
        true
    }
    textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val location = IntArray(2)
    getLocationInWindow(location)
    val absolute = Gravity.getAbsoluteGravity(gravity, layoutDirection)
    val anchorAbsolute = Gravity.getAbsoluteGravity(anchorGravity, layoutDirection)
    // The anchor point: this view's left or right edge, and its top or bottom edge.
    val anchorX = if (anchorAbsolute and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT) location[0] + width else location[0]
    val anchorY = if (anchorAbsolute and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) location[1] + height else location[1]
    // The bubble's matching edge goes to the anchor point.
    val x = if (absolute and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT) anchorX - textView.measuredWidth else anchorX
    val y = if (absolute and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) anchorY - textView.measuredHeight else anchorY
    popup.showAtLocation(this, Gravity.LEFT or Gravity.TOP, x + xOffset, y + yOffset)
    return popup
}

/**
 * Sets the compound drawables (relative: [start] and [end] follow the layout direction), each
 * drawn [width] x [height] pixels.
 */
fun android.widget.TextView.setCompoundDrawablesWithSize(
    start: android.graphics.drawable.Drawable? = null,
    top: android.graphics.drawable.Drawable? = null,
    end: android.graphics.drawable.Drawable? = null,
    bottom: android.graphics.drawable.Drawable? = null,
    width: Int,
    height: Int,
) {
    listOf(start, top, end, bottom).forEach { it?.setBounds(0, 0, width, height) }
    setCompoundDrawablesRelative(start, top, end, bottom)
}
