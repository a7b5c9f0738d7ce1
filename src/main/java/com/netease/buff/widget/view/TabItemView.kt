package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.netease.buff.R
import com.netease.buff.notification.view.NotificationNewIndicatorView

/**
 * One tab of a [BuffTabsView]: its title, with a [newIndicator] badge at its top end, above the
 * title's line.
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
        // The title keeps clear of the badge's 10dp row above it, and of as much below, so that it stays centred.
        val dp = resources.displayMetrics.density
        val badgeHeight = (10 * dp).toInt()
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER).apply { setMargins(0, badgeHeight, 0, badgeHeight) })
        // The bottom bar's badge look (bottom_navigation_item.xml): a 10dp dot, or the count on the badge colour.
        newIndicator.apply {
            minWidth = badgeHeight
            setPadding((3 * dp).toInt(), 0, (3 * dp).toInt(), 0)
            gravity = Gravity.CENTER
            includeFontPadding = false
            setBackgroundResource(R.drawable.tab_indicator_badge)
            setTextColor(ContextCompat.getColor(context, R.color.text_on_badge))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
        }
        addView(newIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, badgeHeight, Gravity.TOP or Gravity.END))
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
