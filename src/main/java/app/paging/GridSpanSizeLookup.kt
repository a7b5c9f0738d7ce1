/*
 * Gives header and footer cells a whole grid row and every other cell one span.
 */
package app.paging

import androidx.recyclerview.widget.GridLayoutManager

class GridSpanSizeLookup(val adapter: PagingAdapter<*, *>, var span: Int, val hasHeader: Boolean, val hasFooter: Boolean) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // The footer is the last adapter position: with itemCount 21 and span 3, position 20
        // returns 3.
        if (position == 0 && hasHeader) {
            return span
        } else if (position >= adapter.itemCount - 1 && hasFooter) {
            return span
        }
        return 1
    }

}
