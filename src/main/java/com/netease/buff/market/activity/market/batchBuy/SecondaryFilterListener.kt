/*
 * Callback for the secondary filter helper: on search, it relabels the extra filter view, saves
 * the filters as the activity's extraFilters and reloads market items.
 */
package com.netease.buff.market.activity.market.batchBuy

import filtering.FilterHelperContract as FilterContract
import com.netease.buff.R
import util.ContextColors.getColor

internal class SecondaryFilterListener(private val activity: BatchBuyActivity) : FilterContract {
    override fun onSearch(title: String?, filters: Map<String, String>) {
        // Passes false where the primary listener passes true; if the helper is null, the label is
        // empty and the hint text is shown.
        val filterDisplayText: CharSequence = activity.secondFilterHelper?.getFilterPageDisplayName(activity, false) ?: ""
        if (filterDisplayText.isEmpty()) {
            activity.binding.extraFilterView.setTextColor(getColor(activity, R.color.filterHint))
            activity.binding.extraFilterView.text = activity.getString(R.string.filter)
        } else {
            activity.binding.extraFilterView.setTextColor(getColor(activity, R.color.filterText))
            activity.binding.extraFilterView.text = filterDisplayText
        }
        activity.extraFilters = filters
        activity.refreshMarketItems()
    }

    /**
     * Inactive once the hosting activity is finishing.
     */
    override fun isActive(): Boolean {
        return !activity.activity.isFinishing
    }
}
