package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [height] above a row whose item ([dataOf] of its position) is not in the same block as
 * the row above it: [modelDifferent] (previous, current) answers true while both are in one block;
 * rows whose [modelOf] is null get no gap.
 */
class LineItemSource<T : Any>(
    private val dataOf: (Int) -> T?,
    private val modelOf: (T) -> Any?,
    private val modelDifferent: (T?, T?) -> Boolean,
    private val height: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0) return
        val current = dataOf(position) ?: return
        if (modelOf(current) == null) return
        if (!modelDifferent(dataOf(position - 1), current)) {
            outRect.top = height
        }
    }
}
