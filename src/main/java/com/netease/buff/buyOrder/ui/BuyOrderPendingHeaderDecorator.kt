/*
 * Reserves a header band above the list item at adapter position 0 and draws the pending totals
 * text in it. The counts are plain mutable fields read on each draw, so the caller must set them
 * and trigger a redraw itself.
 */
package com.netease.buff.buyOrder.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import price.PriceFormatter

/**
 * Draws the totals of the user's pending buy orders ([pendingCount] items wanted, worth
 * [pendingAmount] cents) above the first row of the list, [marginTop] pixels below the list top.
 */
class BuyOrderPendingHeaderDecorator(private val activity: BuffActivity, private val marginTop: Int) : RecyclerView.ItemDecoration() {

    var pendingCount: Int = 0

    var pendingAmount: Long = 0L

    private val density = activity.resources.displayMetrics.density

    /**
     * 36 dp, e.g. 108 px at density 3.
     */
    private val headerHeight = (36 * density).toInt()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * density
        color = Color.GRAY
    }

    private fun text(): String = activity.getString(R.string.buy_order_pending_header, pendingCount, PriceFormatter.format(pendingAmount))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the first adapter item is pushed down, by the margin plus the band.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = marginTop + headerHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 can be at any child index, or not attached when scrolled away; then nothing
        // is drawn.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == 0) {
                // Centres the text in the band above the child: at density 3 with child.top 150
                // the centre is 96, and with ascent -33 and descent 9 the baseline is 96 + 12 =
                // 108.
                val baseline = child.top - headerHeight / 2f - (paint.ascent() + paint.descent()) / 2
                c.drawText(text(), 12 * density, baseline, paint)
            }
        }
    }
}
