/*
 * Callback for the base filter helper: when a search is applied, it relabels the base filter view,
 * stores the chosen filters as the activity's baseFilters and then reloads market items.
 */
package com.netease.buff.market.activity.market.batchBuy

import filtering.FilterHelperContract as FilterContract
import com.netease.buff.R
import util.ContextColors.getColor

internal class PrimaryFilterListener(private val activity: BatchBuyActivity) : FilterContract {
    override fun onSearch(title: String?, filters: Map<String, String>) {
        // If there is no helper, the label is empty and so falls into the hint branch below.
        val filterDisplayText: CharSequence = activity.filterHelper?.getFilterPageDisplayName(activity, true) ?: ""
        if (filterDisplayText.isEmpty()) {
            activity.binding.baseFilterView.setTextColor(getColor(activity, R.color.filterHint))
            activity.binding.baseFilterView.text = activity.getString(R.string.filter)
        } else {
            activity.binding.baseFilterView.setTextColor(getColor(activity, R.color.filterText))
            activity.binding.baseFilterView.text = filterDisplayText
        }
        // The filters are stored before the refresh is requested.
        activity.baseFilters = filters
        activity.refreshMarketItems()
    }

    override fun isActive(): Boolean {
        // The listener stays active until the hosting activity starts finishing.
        return !activity.activity.isFinishing
    }
}
