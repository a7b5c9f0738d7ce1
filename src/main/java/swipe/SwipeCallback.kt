package swipe

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe-to-remove for the rows of a list on a [context]'s screen: a row swiped to the start side
 * is handed to [onSwiped]; rows are never dragged.
 */
abstract class SwipeCallback(@Suppress("UNUSED_PARAMETER") context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
}
