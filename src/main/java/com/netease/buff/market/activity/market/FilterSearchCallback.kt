/*
 * Bridges a FilterHelper to the filtering contract. Activity checks go to the helper's own
 * contract, and on a search applyFilters is called only when the stored filter config differs from
 * the helper's current filters.
 */
package com.netease.buff.market.activity.market

import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.FilterManager
import com.netease.buff.market.search.filter.applyFilters
import com.netease.buff.market.search.filter.findFilterConfig
import com.netease.buff.market.search.filter.isEnabled
import filtering.FilterHelperContract as FilterContract

internal class FilterSearchCallback(private val helper: FilterHelper, private val fragment: MarketSellingFragment): FilterContract {
    override fun isActive(): Boolean = helper.filterHelperContract.isActive()

    override fun onSearch(text: String?, filters: Map<String, String>) {
        if (FilterManager.isEnabled(helper)) {
            val config = FilterManager.findFilterConfig(fragment.requireContext(), helper)?.filters ?: LinkedHashMap()
            // The two maps match only when they are the same size and have the same value for each
            // key. For example, config {a=1} against current {a=1, b=2} differs in size, so
            // applyFilters runs.
            if (config.size != helper.getCurrentFilters().size || !config.all { helper.getCurrentFilters()[it.key] == it.value }) {
                FilterManager.applyFilters(helper, null)
            }
        }
    }
}
