package com.netease.buff.discovery.publish.tool.ui.selector

import app.paging.SelectionPolicy
import com.netease.buff.market.model.SellOrder
import selling.LocalSellingType

/**
 * A picker always picks; an item's check mark is the host's record of it. Without a host callback
 * no item counts as selected.
 */
class SellingPickerSelection(private val fragment: SelectorSellingPickerFragment) : SelectionPolicy {

    override fun isSelectionMode(): Boolean {
        return true
    }

    override fun isSelected(dataPosition: Int): Boolean = isItemSelectable(dataPosition)

    override fun isItemSelectable(dataPosition: Int): Boolean {
        val order = fragment.adapter.dataItems()[dataPosition] as SellOrder
        return fragment.selectionCallback?.isSelected(order.uniqueId, LocalSellingType.SELL) ?: false
    }

    override fun setSelected(dataPosition: Int, checked: Boolean) {
    }

}
