/*
 * Reserves a gap above list rows and fills each gap with the divider colour. getItemOffsets picks
 * each gap from the row's adapter position and ListingAdapter's selection state. onDraw calls it
 * again for every attached child, writing into one reused Rect, and paints the band that Rect
 * reports.
 */
package app.listing.sell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

class ItemSpacingDecoration(private val context: Context, private val adapter: ListingAdapter) : RecyclerView.ItemDecoration() {

    val resources = context.resources

    val spacing = resources.getDimensionPixelOffset(R.dimen.listing_item_spacing)

    private val backgroundPaint: Paint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.listing_divider)
            style = Paint.Style.FILL
        }
    }

    private val scratchRect = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rows that have no layout manager keep whatever offsets outRect already holds.
        val position = parent.layoutManager?.getPosition(view) ?: return

        if (adapter.hasSelection()) {
            // With a selection, row 0, the footer and the row just after the separator sit flush.
            // For example, a separator at 3 gives row 4 a gap of 0.
            outRect.top = if (position == adapter.getFooterPosition() || position == adapter.getSeparatorPosition() + 1 || position == 0) {
                0
            } else {
                spacing
            }
        } else {
            outRect.top = if (position == 0) 0 else spacing
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val right = parent.width.toFloat()
        repeat(parent.childCount) { index ->
            val view = parent.getChildAt(index)

            // Cleared first because getItemOffsets writes only top, so values left from the
            // previous child would otherwise be painted.
            scratchRect.top = 0
            scratchRect.bottom = 0

            getItemOffsets(scratchRect, view, parent, state)

            if (scratchRect.top > 0) {
                canvas.drawRect(0f, view.top.toFloat() - scratchRect.top, right, view.top.toFloat(), backgroundPaint)
            }
            if (scratchRect.bottom > 0) {
                canvas.drawRect(0f, view.bottom + 1f, right, view.bottom.toFloat() + scratchRect.bottom + 1, backgroundPaint)
            }
        }
    }
}
