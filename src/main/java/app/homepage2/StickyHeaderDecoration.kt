/*
 * An item decoration that draws nothing itself. On every redraw it asks the LinearLayoutManager
 * for the first visible position and passes it to StickyHeaderHolder.updateHeader, so the pinned
 * header follows scrolling.
 */
package app.homepage2

import android.graphics.Canvas
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class StickyHeaderDecoration(private val recyclerView: RecyclerView, private val headerHolder: StickyHeaderHolder): RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val layoutManager = parent.layoutManager

        val linearLayoutManager = layoutManager as? LinearLayoutManager
        if (linearLayoutManager == null) {
            return
        }

        val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
        // The list is empty or no row is laid out yet, so the header is left as it was.
        if (firstPosition == RecyclerView.NO_POSITION) {
            return
        }

        headerHolder.updateHeader(firstPosition)
    }
}
