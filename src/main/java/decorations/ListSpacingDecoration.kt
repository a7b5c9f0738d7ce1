package decorations

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import extensions.dp

/** Leaves [spacing] above the first row and below the last row of a list. */
class ListSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    companion object {
        /** The spacing of plain lists, 8dp; none without a [context]. */
        fun create(context: Context?): ListSpacingDecoration = ListSpacingDecoration(context?.dp(8) ?: 0)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            outRect.top = spacing
        }
        if (position == (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.bottom = spacing
        }
    }
}
