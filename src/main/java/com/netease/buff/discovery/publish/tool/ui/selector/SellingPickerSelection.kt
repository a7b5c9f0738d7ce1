package com.netease.buff.discovery.publish.tool.ui.selector

import app.paging.SelectionPolicy
import selling.LocalSellingType

/**
 * Selection mode comes from the fragment's adapter; without a host callback no item counts as
 * selectable.
 */
class SellingPickerSelection(private val fragment: SelectorSellingPickerFragment) : SelectionPolicy {

    override fun isSelectionMode(): Boolean {
        return fragment.adapter.isSelectionMode()
    }

    override fun isItemSelectable(dataPosition: Int): Boolean {
        val order = fragment.adapter.dataItems()[dataPosition]
        return fragment.selectionCallback?.isSelected(order.uniqueId, LocalSellingType.AUCTION) ?: false
    }

    override fun setSelected(dataPosition: Int, checked: Boolean) {
    }

}
