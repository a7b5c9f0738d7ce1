/*
 * Fills the header of the fast-supply result list from the supply's Stats, or blanks it when they
 * could not be loaded.
 */
package com.netease.buff.fast_supply.ui.viewholder

import androidx.recyclerview.widget.RecyclerView
import app.like.CurrencyFormatter
import com.netease.buff.R
import com.netease.buff.databinding.FastSupplySupplyResultHeaderBinding
import com.netease.buff.fast_supply.network.response.FastSupplyDetailResponse

/** The summary above the fast-supply result list. */
class FastSupplyResultHeaderViewHolder(private val binding: FastSupplySupplyResultHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * The count text takes the sold, total and pending numbers in that order, and the income goes
     * through the dual-currency formatter.
     */
    fun setStats(stats: FastSupplyDetailResponse.Stats) {
        val res = binding.root.resources
        binding.count.text = res.getString(R.string.fast_supply_result_count, stats.successCount, stats.totalCount, stats.pendingCount)
        binding.income.text = CurrencyFormatter.formatDualCurrencyString(stats.income)
    }

    /** The summary could not be loaded: nothing is shown. */
    fun onLoadFailed() {
        // Both texts are cleared so that a summary shown earlier does not stay on screen.
        binding.count.text = ""
        binding.income.text = ""
    }
}
