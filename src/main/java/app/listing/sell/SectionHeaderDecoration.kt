/*
 * Reserves space above list rows and paints it, drawing section labels in the larger header gaps.
 * getItemOffsets chooses each row's top offset from the adapter's state: whether errors are shown,
 * the error position, and the header and footer positions. onDraw calls getItemOffsets again for
 * every visible child, paints a background band over the space it reports and, when that space
 * equals the header height, draws the first or the other label centred in it. changePrice chooses
 * between the change-price labels and the listing labels, and the paints, labels and text bounds
 * are built lazily the first time they are used.
 */
package app.listing.sell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

class SectionHeaderDecoration(private val context: Context, private val adapter: SellingItemsAdapter, private val changePrice: Boolean) : RecyclerView.ItemDecoration() {

    private val resources = context.resources
    private val topSpacing = resources.getDimensionPixelOffset(R.dimen.item_spacing)
    private val headerSpacing = resources.getDimensionPixelOffset(R.dimen.section_header_height)
    private val headerInset = resources.getDimensionPixelOffset(R.dimen.section_header_padding)
    /**
     * This rectangle is reused for every child on every draw rather than allocated each time.
     */
    private val tempRect = Rect()

    /** 用于 Header 背景的画笔 */
    private val fillPaint: Paint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.section_background)
            style = Paint.Style.FILL
        }
    }

    /** 用于 Header 字体的画笔 */
    private val textPaint: TextPaint by lazy {
        TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.text_secondary)
            style = Paint.Style.FILL
            textSize = context.resources.getDimensionPixelSize(R.dimen.section_header_text_size).toFloat()
        }
    }

    private val firstLabel by lazy {
        if (changePrice) context.getString(R.string.header_change_price_items) else context.getString(R.string.header_listing_items)
    }
    private val otherLabel by lazy {
        if (changePrice) context.getString(R.string.header_change_price_failed) else context.getString(R.string.header_listing_failed)
    }

    /**
     * The bounds are measured once and used in onDraw to place the label's visible ink rather than
     * its raw baseline.
     */
    private val firstLabelBounds: Rect by lazy {
        val bounds = Rect()
        textPaint.getTextBounds(firstLabel, 0, firstLabel.length, bounds)
        bounds
    }

    private val otherLabelBounds: Rect by lazy {
        val bounds = Rect()
        textPaint.getTextBounds(otherLabel, 0, otherLabel.length, bounds)
        bounds
    }

    /**
     * When errors are shown, row 0 and the error row get the header height and every other row
     * gets the normal spacing. When they are not shown, rows get no gap at 0, at the footer or
     * right after the header (if there is a header and footer), and every other row gets the
     * normal spacing. Only outRect.top is written.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without a layout manager the rectangle is left as it was passed in.
        parent.layoutManager?.let { layoutManager ->
            val position = layoutManager.getPosition(view)
            if (adapter.isErrorsShown) {
                if (position == 0 || position == adapter.getErrorPosition()) {
                    outRect.top = headerSpacing
                } else {
                    outRect.top = topSpacing
                }
            } else {
                if (adapter.hasHeaderAndFooter()) {
                    outRect.top = if (position == adapter.getFooterPosition() || position == adapter.getHeaderPosition() + 1 || position == 0) {
                        0
                    } else {
                        topSpacing
                    }
                } else {
                    outRect.top = if (position == 0) {
                        0
                    } else {
                        topSpacing
                    }
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        val right = parent.width.toFloat()

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)

            // Top and bottom are reset before each call because getItemOffsets writes only top and
            // would otherwise leave stale values from the previous child.
            tempRect.top = 0
            tempRect.bottom = 0
            getItemOffsets(tempRect, child, parent, state)

            if (tempRect.top > 0) {
                canvas.drawRect(0f, child.top.toFloat() - tempRect.top, right, child.top.toFloat(), fillPaint)
                // 绘制头部文字
                if (tempRect.top == headerSpacing) {
                    // Layout position 0 gets the first label, and every other header row gets the
                    // other label.
                    val (text, rect) = when (parent.getChildLayoutPosition(child)) {
                        0 -> {
                            firstLabel to firstLabelBounds
                        }
                        else -> {
                            otherLabel to otherLabelBounds
                        }
                    }
                    // Subtracting the bounds' left edge makes the text's ink start exactly
                    // headerInset in from the child's left edge.
                    val x = child.left.toFloat() + (headerInset - rect.left)
                    val textHeight = rect.bottom - rect.top
                    // Centres the ink in the header band. For example, with headerSpacing 40,
                    // child.top 100 and bounds from -20 to 4, the text height is 24 and y = 60 +
                    // 32 - 4 = 88. The ink then spans 68 to 92, centred on 80, the middle of the
                    // band from 60 to 100.
                    val y = child.top.toFloat() - headerSpacing + (headerSpacing + textHeight) / 2f - rect.bottom
                    canvas.drawText(text, x, y, textPaint)
                }
            }

            if (tempRect.bottom > 0) {
                // The bottom band starts one pixel below the child and is painted only when a
                // bottom offset was reported.
                canvas.drawRect(0f, child.bottom + 1f, right, child.bottom.toFloat() + tempRect.bottom + 1, fillPaint)
            }
        }

        if (adapter.isErrorsShown) {
            return
        }
    }
}
