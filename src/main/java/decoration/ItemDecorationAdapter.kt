package decoration

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView

/** Lets a [PagingDecoration] follow its list: it is updated on each draw of the list. */
class ItemDecorationAdapter(private val decoration: PagingDecoration) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        decoration.update()
    }
}
