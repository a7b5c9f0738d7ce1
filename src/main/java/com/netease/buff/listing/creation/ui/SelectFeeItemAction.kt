/*
 * Handles a fee item tap: a fee with an entry launches it; otherwise the item at index is found by
 * asset id in the view model and selected.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.network.response.SellingFeeResponse
import sellingmodel.SellingItem
import kotlinx.coroutines.CoroutineScope

internal class SelectFeeItemAction(
    private val fee: SellingFeeResponse.Fee,
    private val activity: SellingActivity,
    private val scope: CoroutineScope,
    private val items: List<SellingItem>,
    private val index: Int?
) : () -> Unit {
    private fun selectFeeItem() {
        val entry = fee.entry
        if (entry != null) {
            entry.launch(activity.launchable)
        } else {
            // This branch needs a non-null index; an out-of-range index yields null and skips
            // selection.
            val assetId = items.getOrNull(index!!)?.info?.assetInfo?.assetId

            if (assetId != null) {
                // The position is found again by asset id; -1 means no match.
                val index = activity.viewModel.run { items.indexOfFirst { it.info.assetInfo.assetId == assetId } }

                if (index >= 0) {
                    val binding = activity.binding

                    // With stacking on, only items that resolve to a price are selected
                    if (binding.stack.isChecked) {
                        if (activity.viewModel.getPriceIndex(index) >= 0) {
                            activity.applySelectedItem(index)
                        }
                    } else {
                        activity.applySelectedItem(index)
                    }
                }
            }
        }
        // Runs whether an entry launched, an item was selected, or nothing matched.
        activity.refreshState()
    }

    override fun invoke() {
        selectFeeItem()
    }
}
