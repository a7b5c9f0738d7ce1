/*
 * Computes item offsets for a list or staggered grid that may start with one header item and end
 * with one footer item. The header and footer get only vertical margins. Each grid cell gets a top
 * offset (the first-row margin or the cell spacing), a bottom margin on the last row when there is
 * no footer, and horizontal offsets from applyHorizontalOffsets. The span count comes from a
 * StaggeredGridLayoutManager, and any other layout manager counts as one column.
 */
package app.usershow.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingDecoration(
    private val cellSpacing: Int,
    private val hasFooter: Boolean,
    private val hasHeader: Boolean,
    private val bottomMargin: Int,
    private val topMargin: Int,
    private val firstGridLineMarginWhenHasHeader: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Without an adapter, no offsets are set.
        val itemCount = parent.adapter?.itemCount ?: return
        if (hasHeader && position == 0) {

            // A lone header is also the last item, so it takes the bottom margin too.
            outRect.set(0, topMargin, 0, if (itemCount == 1) bottomMargin else 0)
            return
        }
        if (hasFooter && position == itemCount - 1) {

            outRect.set(0, if (itemCount == 1) topMargin else 0, 0, bottomMargin)
            return
        }

        val shouldUseStaggeredGrid = parent.layoutManager is StaggeredGridLayoutManager
        val spanCount = if (shouldUseStaggeredGrid) {
            (parent.layoutManager as StaggeredGridLayoutManager).spanCount
        } else {

            1
        }

        // The index counts grid cells only, so with a header, position 1 becomes index 0.
        val index = position - getHeaderSize()
        val paddingIfFirst = if (hasHeader) {
            firstGridLineMarginWhenHasHeader
        } else {
            topMargin
        }

        val layoutParams = view.layoutParams
        val spanIndex = if (shouldUseStaggeredGrid) {
            (layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: 0
        } else {

            0
        }

        // Cells with an index below spanCount sit in the first row. For example, with 2 spans,
        // indices 0 and 1 get paddingIfFirst.
        outRect.top = if (index < spanCount) {
            paddingIfFirst
        } else {

            cellSpacing
        }
        if (hasFooter) {
            outRect.bottom = 0
        } else {

            val footerSize = 0
            // This is the index of the first cell in the last row. With 7 items, a header and 2
            // spans: (7-1-0-1)/2*2 = 4, so indices 4 and 5 get bottomMargin.
            val firstInLastLine = (itemCount - getHeaderSize() - footerSize - 1) / spanCount * spanCount
            val isInLastLine = index >= firstInLastLine
            outRect.bottom = if (isInLastLine) {

                bottomMargin
            } else {

                0
            }
        }

        applyHorizontalOffsets(parent, cellSpacing, spanCount, spanIndex, outRect)
    }

    private fun getHeaderSize() = if (hasHeader) 1 else 0
    
    companion object {
        
        // Splits the spacing between columns so that every item gets the same width
        fun applyHorizontalOffsets(parent: RecyclerView, cellSpacing: Int, spanX: Int, posX: Int, outRect: Rect) {
            val parentWidth = parent.width - parent.paddingStart - parent.paddingEnd
            val contentWidth = parentWidth - cellSpacing
            val itemWidth = contentWidth / spanX - cellSpacing
            // Integer division on cumulative column edges makes the column widths sum exactly to
            // parentWidth.
            val columnWidth = (posX + 1) * parentWidth / spanX - parentWidth * posX / spanX
            val left = if (posX == 0) {

                cellSpacing
            } else if (posX == spanX - 1) {

                cellSpacing / spanX
            } else {

                cellSpacing / 2 + cellSpacing / (spanX * 2)
            }
            // The right offset takes whatever is left of the column. With parentWidth 1000,
            // spacing 20 and 2 spans, itemWidth is 980/2-20 = 470. Column 0 gets left 20 and right
            // 500-20-470 = 10. Column 1 gets left 10 and right 20. Both items are therefore 470
            // wide.
            val right = columnWidth - left - itemWidth
            outRect.left = left
            outRect.right = right
        }
    }


}
