/*
 * Drives drag-to-reorder for a grid list. Items may be dragged in four directions when their
 * holder allows it, and drops are accepted only onto switchable holders. Each accepted move is
 * passed to the adapter's move listener, and selection changes go to an optional callback after
 * the base handling.
 */
package app.market.itemswitch

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchCallback(
    private val adapter: ItemMoveListener,
    private val onSelectedChanged: ((RecyclerView.ViewHolder?, Int) -> Unit)?
): ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Any layout manager other than a grid, and any holder that is not switchable, gets no
        // drag flags and no swipe flags.
        return if (recyclerView.layoutManager !is GridLayoutManager) {
            makeMovementFlags(0, 0)
        } else {
            if (viewHolder is ItemSwitchContract) {
                if (viewHolder.isSwitchable()) {
                    makeMovementFlags((ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT), 0)
                } else {
                    makeMovementFlags(0, 0)
                }
            } else {
                makeMovementFlags(0, 0)
            }
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition

        // A drop target that does not implement ItemSwitchContract, or is not found, is treated as not switchable.
        val targetVh = recyclerView.findViewHolderForAdapterPosition(to) as? ItemSwitchContract
        if (targetVh == null || !targetVh.isSwitchable()) {
            return false
        }
        adapter.onItemMove(from, to)
        // Returning true tells ItemTouchHelper the move happened, so onItemMove has to update the
        // data and notify the adapter.
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        onSelectedChanged?.invoke(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swiping is disabled by the movement flags, so there is nothing to handle.
    }
}
