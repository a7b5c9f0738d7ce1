package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spaces the cells of a grid: [spacingPx] between cells and [contentPadding] around the grid, so
 * that every column keeps the same width. [spanCount] 0 takes the span count from the list's grid
 * layout manager. Without [decorateBorders] the grid gets no outer padding; [bottomOffset] adds
 * space under the last row.
 */
class GridSpacingDecoration(
    private val spanCount: Int = 0,
    private val spacingPx: Int = 0,
    private val contentPadding: Int = 0,
    private val decorateBorders: Boolean = true,
    private val bottomOffset: Int = 0,
) : RecyclerView.ItemDecoration() {

    /** [spacingPx] between cells and, with [decorateBorders], around the grid too. */
    constructor(spacingPx: Int, decorateBorders: Boolean, bottomOffset: Int = 0) :
        this(0, spacingPx, spacingPx, decorateBorders, bottomOffset)

    private fun spans(parent: RecyclerView): Int = when {
        spanCount > 0 -> spanCount
        else -> when (val lm = parent.layoutManager) {
            is GridLayoutManager -> lm.spanCount
            is StaggeredGridLayoutManager -> lm.spanCount
            else -> 1
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = spans(parent)
        val column = when (val lp = view.layoutParams) {
            is GridLayoutManager.LayoutParams -> lp.spanIndex
            is StaggeredGridLayoutManager.LayoutParams -> lp.spanIndex
            else -> position % spans
        }.coerceAtLeast(0)
        val edge = if (decorateBorders) contentPadding else 0
        // Each cell gives up the same width: the two edges and the gaps shared over the columns.
        val share = (2 * edge + (spans - 1) * spacingPx) / spans
        outRect.left = edge + column * (spacingPx - share)
        outRect.right = share - outRect.left
        val itemCount = state.itemCount
        val lastRowStart = itemCount - ((itemCount - 1) % spans + 1)
        outRect.top = if (position < spans) edge else spacingPx
        outRect.bottom = if (position >= lastRowStart) edge + bottomOffset else 0
    }
}
