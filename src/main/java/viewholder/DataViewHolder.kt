/*
 * Binds an inventory row with its selection state read from the contract; a tap toggles that
 * state, and the contract keeps it.
 */
package viewholder

import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.sell2.InventoryItem
import itemview.DataItemView

/** Holds a [DataItemView]; a tap toggles the row's selection through [contract]. */
class DataViewHolder(private val view: DataItemView, private val contract: SelectionPolicy) : PagingViewHolder<InventoryItem>(view) {

    override fun render(dataPosition: Int, item: InventoryItem) {
        view.render(item, contract.isSelected(dataPosition))
        view.setOnClickListener {
            val selected = !contract.isSelected(dataPosition)
            // Deselecting always goes through; selecting needs the row to be selectable, otherwise
            // nothing changes.
            if (!selected || contract.isItemSelectable(dataPosition)) {
                contract.setSelected(dataPosition, selected)
                view.setChecked(selected)
            }
        }
    }
}
