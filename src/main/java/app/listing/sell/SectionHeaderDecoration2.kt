/*
 * Spaces out the rows of a confirmation list, paints the gaps in the divider colour, and draws an
 * icon plus label in gaps of header height. getItemOffsets picks each row's top gap from the view
 * model's price-error state, errorIndex and the adapter's sections. onDraw reruns it for each
 * attached child into a reused Rect and treats a gap equal to headerSpacing as a header slot. The
 * labels and icons depend on isSellMode, which is read once, on first use.
 */
package app.listing.sell

import sell.ListingViewModel as SellListingViewModel
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import util.dpToPx

class SectionHeaderDecoration2(
        val context: Context,
        private val viewModel: SellListingViewModel,
        private val adapter: ConfirmAdapter
) : RecyclerView.ItemDecoration() {

    val resources = context.resources

    val itemSpacing = resources.getDimensionPixelOffset(R.dimen.listing_item_spacing)
    val headerSpacing = resources.getDimensionPixelOffset(R.dimen.listing_header_spacing)
    val headerInset = resources.getDimensionPixelOffset(R.dimen.listing_header_inset)

    private val backgroundPaint: Paint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.listing_divider)
            style = Paint.Style.FILL
        }
    }

    private val textPaint: TextPaint by lazy {
        TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.listing_label_text)
            style = Paint.Style.FILL
            textSize = context.resources.getDimensionPixelSize(R.dimen.listing_label_text_size).toFloat()
        }
    }

    /**
     * Being lazy, the label is fixed by isSellMode at first draw; later mode changes do not switch
     * it.
     */
    private val firstLabel: String by lazy {
        if (viewModel.isSellMode) context.getString(R.string.listing_first_label_sell) else context.getString(R.string.listing_first_label_buy)
    }

    private val otherLabel: String by lazy {
        if (viewModel.isSellMode) context.getString(R.string.listing_other_label_sell) else context.getString(R.string.listing_other_label_buy)
    }

    /**
     * Measured once with textPaint. The left and bottom edges of these bounds offset the icon and
     * the text baseline in onDraw.
     */
    private val firstLabelBounds: Rect by lazy {
        Rect().apply {
            textPaint.getTextBounds(firstLabel, 0, firstLabel.length, this)
        }
    }

    private val otherLabelBounds: Rect by lazy {
        Rect().apply {
            textPaint.getTextBounds(otherLabel, 0, otherLabel.length, this)
        }
    }

    private val firstIcon: Drawable by lazy {
        // The !! makes a missing drawable throw on first draw.
        ResourcesCompat.getDrawable(resources, R.drawable.listing_first_icon, null)!!
    }

    private val otherIcon: Drawable by lazy {
        ResourcesCompat.getDrawable(resources, R.drawable.listing_other_icon, null)!!
    }

    private val iconSize: Int by lazy {
        resources.dpToPx(16)
    }

    private val iconSpacing: Int by lazy {
        resources.dpToPx(4)
    }

    private val scratchRect = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.layoutManager?.getPosition(view) ?: return

        if (viewModel.isPriceErrorShown) {
            // While a price error is shown, rows 0 and errorIndex get header gaps. For example,
            // errorIndex 5 puts headers above rows 0 and 5, and every other row gets itemSpacing.
            if (position == 0 || position == viewModel.errorIndex) {
                outRect.top = headerSpacing
            } else {
                outRect.top = itemSpacing
            }
        } else if (adapter.hasItems()) {
            // Without a price error, row 0, the footer and the row after the section sit flush,
            // matching ItemSpacingDecoration's rule.
            outRect.top = if (position == adapter.getFooterPosition() || position == adapter.getSectionPosition() + 1 || position == 0) {
                0
            } else {
                itemSpacing
            }
        } else {
            outRect.top = if (position == 0) {
                0
            } else {
                itemSpacing
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val right = parent.width.toFloat()
        repeat(parent.childCount) { index ->
            val view = parent.getChildAt(index)

            scratchRect.top = 0
            scratchRect.bottom = 0

            getItemOffsets(scratchRect, view, parent, state)

            if (scratchRect.top > 0) {
                canvas.drawRect(0f, view.top.toFloat() - scratchRect.top, right, view.top.toFloat(), backgroundPaint)

                // A header is recognised only by its gap size, so this relies on headerSpacing
                // differing from itemSpacing.
                if (scratchRect.top == headerSpacing) {
                    // The adapter position, not the child's order among attached views, picks the label.
                    val isFirst = parent.layoutManager?.getPosition(view) == 0
                    val label = if (isFirst) firstLabel else otherLabel
                    val bounds = if (isFirst) firstLabelBounds else otherLabelBounds

                    // Shifting by bounds.left lines the icon up with the text's own left edge at
                    // headerInset.
                    val iconLeft = view.left + (headerInset - bounds.left)
                    // The icon is centred in the gap. With view.top 100, headerSpacing 40 and
                    // iconSize 16, it spans 72 to 88.
                    val iconBottom = view.top - headerSpacing / 2 + iconSize / 2
                    val iconTop = view.top - headerSpacing / 2 - iconSize / 2

                    if (isFirst) {
                        firstIcon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconBottom)
                        firstIcon.draw(canvas)
                    } else {
                        otherIcon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconBottom)
                        otherIcon.draw(canvas)
                    }

                    // The text starts after the icon plus iconSpacing. The baseline centres the
                    // text box in the gap: with gap 40 from 60 to 100 and bounds top -20, bottom
                    // 5, the baseline is 60 + 32.5 - 5 = 87.5, so the text spans 67.5 to 92.5
                    // around the centre at 80.
                    canvas.drawText(label, (iconLeft + iconSpacing + iconSize).toFloat(), view.top - headerSpacing + (headerSpacing + (bounds.bottom - bounds.top)) / 2f - bounds.bottom, textPaint)
                }
            }

            if (scratchRect.bottom > 0) {
                canvas.drawRect(0f, view.bottom + 1f, right, view.bottom.toFloat() + scratchRect.bottom + 1, backgroundPaint)
            }
        }

        if (viewModel.isPriceErrorShown) {
        }
    }
}
