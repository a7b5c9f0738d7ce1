package sticky

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView

/** Keeps a [DateHeaderBinder] in step with its list: it is updated on each draw of the list. */
class StickyHeaderDecoration(private val binder: DateHeaderBinder) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        binder.update()
    }
}
