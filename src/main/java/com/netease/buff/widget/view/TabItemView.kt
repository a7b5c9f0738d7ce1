package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.buff.notification.view.NotificationNewIndicatorView

/**
 * One tab of a [BuffTabsView]: its title, with a [newIndicator] badge at its top end.
 */
open class TabItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val textView = TextView(context)

    val newIndicator = NotificationNewIndicatorView(context)

    init {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
        textView.gravity = Gravity.CENTER
        textView.maxLines = 1
        textView.setPadding(padding, 0, padding, 0)
        // Narrow paddings let two titles share a small screen's toolbar with its icons; a short title still gets a finger's width.
        textView.minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(newIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        textView.isSelected = selected
    }

    companion object {
        /** Height of one line of tab title text of [textSizePx] (the tab's title has no vertical padding). */
        fun measureHeight(resources: android.content.res.Resources, textSizePx: Int): Int {
            val paint = android.graphics.Paint().apply { textSize = textSizePx.toFloat() }
            val metrics = paint.fontMetricsInt
            return metrics.descent - metrics.ascent
        }
    }
}
