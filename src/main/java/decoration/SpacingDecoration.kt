package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the offsets [left], [top], [right] and [bottom]; the first item also gets
 * [start] before it, at the leading edge of the list.
 */
class SpacingDecoration(
    private val left: Int = 0,
    private val top: Int = 0,
    private val right: Int = 0,
    private val bottom: Int = 0,
    private val start: Int = 0,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
        if (parent.getChildAdapterPosition(view) == 0) {
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.right += start else outRect.left += start
        }
    }
}
