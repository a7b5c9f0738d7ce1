/*
 * Callable that resets the filter helper for the activity and then resets its filter button;
 * invoke only delegates to resetFilters.
 */
package com.netease.buff.market.activity.market.batchBuy

import com.netease.buff.market.search.filter.FilterHelper

internal class ResetFilterAction(private val helper: FilterHelper, private val activity: BatchBuyActivity) : () -> Unit {

    fun resetFilters() {
        helper.reset(activity)

        activity.resetFilterButton()
    }

    override fun invoke() {
        resetFilters()
    }
}
