/*
 * Passes choices made in the e-sports list controller back to the view's current listener.
 */
package com.netease.buff.market.filters.ui.esports

import com.netease.buff.market.search.model.FilterGroup
import com.netease.buff.market.search.filter.ESportsFilterPageInfo
import com.netease.buff.market.search.model.ESportsItem

class FilterSelectionListener(private val view: ESportsFilterView) : ESportsItemPickerController.SelectionListener {
    override fun onItemSelected(data: ESportsItem, group: FilterGroup) {
    }

    override fun onFilterSelected(pageInfo: ESportsFilterPageInfo) {
        // The contract is read at call time; if it is null, the choice is dropped.
        view.contract?.onChoicesSelected(pageInfo)
    }
}
