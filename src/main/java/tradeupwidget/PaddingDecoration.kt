package tradeupwidget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import util.dpToPx

/** Keeps [bottomDp] of free space under the last row of a list, above a bottom bar. */
class PaddingDecoration(private val bottomDp: Int = 64) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position != RecyclerView.NO_POSITION && position == count - 1) {
            outRect.bottom = parent.resources.dpToPx(bottomDp)
        }
    }
}
