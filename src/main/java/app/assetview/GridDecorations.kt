package app.assetview

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/** Offsets of grid cells. */
object GridDecorations {

    /**
     * Sets the left and right offsets of a cell in [column] of a grid of [span] columns, so that
     * the columns are [spacing] pixels apart and all cells are equally wide (mirrored in
     * right-to-left layouts).
     */
    fun applyOffsets(parent: RecyclerView, spacing: Int, span: Int, column: Int, outRect: Rect) {
        val start = column * spacing / span
        val end = spacing - (column + 1) * spacing / span
        if (parent.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL) {
            outRect.left = end
            outRect.right = start
        } else {
            outRect.left = start
            outRect.right = end
        }
    }
}
