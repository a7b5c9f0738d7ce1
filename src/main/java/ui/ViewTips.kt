package ui

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.R
import util.dpToPx

/**
 * Shows [tip] in a bubble below this view, aligned by [gravity] (Gravity.START or Gravity.END)
 * and inset from that edge by [dismissPadding] pixels. The bubble is at least [maxWidth] pixels
 * narrower than the screen. A touch on the bubble (on its release when [dismissOnActionUp], else
 * on its press) or outside it dismisses it and runs [dismissAction].
 */
@SuppressLint("ClickableViewAccessibility")
fun View.showTip(
    tip: String,
    dismissPadding: Int = 0,
    maxWidth: Int = 0,
    dismissAction: (() -> Unit)? = null,
    gravity: Int = Gravity.START,
    dismissOnActionUp: Boolean = false
): PopupWindow {
    val res = resources
    val padding = dpToPx(res, 8)
    val textView = TextView(context).apply {
        text = tip
        setTextColor(res.getColor(R.color.text_on_accent, null))
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(res.getColor(R.color.tip_highlight, null))
            cornerRadius = dpToPx(res, 4).toFloat()
        }
        this.maxWidth = res.displayMetrics.widthPixels - maxWidth
    }
    val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    popup.isOutsideTouchable = true
    popup.setOnDismissListener { dismissAction?.invoke() }
    textView.setOnTouchListener { _, event ->
        val action = if (dismissOnActionUp) MotionEvent.ACTION_UP else MotionEvent.ACTION_DOWN
        if (event.actionMasked == action) popup.dismiss()
        true
    }
    val absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)
    if (absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT) {
        popup.showAsDropDown(this, -dismissPadding, 0, Gravity.END)
    } else {
        popup.showAsDropDown(this, dismissPadding, 0, Gravity.START)
    }
    return popup
}

/** Clears a toolbar icon (image, tint and click action) and shows it, ready to be set up again. */
fun ImageView.reset() {
    setImageDrawable(null)
    clearColorFilter()
    setOnClickListener(null)
    isClickable = false
    visibility = View.VISIBLE
}

/** Clears a toolbar icon whose page no longer uses it, and hides it. */
fun ImageView.clearNumberBadge() {
    reset()
    visibility = View.GONE
}
