package decoration

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView

/** A header pinned over a list that shows what the first row in view is about. */
interface PinnedHeader {
    fun update()
}

/** Lets a [PinnedHeader] follow its list: it is updated on each draw of the list. */
class ItemDecorationAdapter(private val decoration: PinnedHeader) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        decoration.update()
    }
}
