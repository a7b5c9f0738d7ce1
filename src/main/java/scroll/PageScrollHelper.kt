package scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Makes a list of full-width pages ([layoutManager] lays them out in [recyclerView]) settle on one page after a fling or drag. */
class PageScrollHelper(private val recyclerView: RecyclerView, private val layoutManager: LinearLayoutManager) {

    private val snapHelper = PagerSnapHelper()

    /** Starts snapping [view]'s pages. */
    fun onAttach(view: RecyclerView) {
        snapHelper.attachToRecyclerView(view)
    }
}
