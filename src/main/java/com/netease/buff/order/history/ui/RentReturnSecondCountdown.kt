/*
 * Shows the order's second rent-return countdown in the detail view and refreshes it about once a
 * second until it expires, then reloads the fragment. Cancelling the calling coroutine stops it
 * without a reload.
 */
package com.netease.buff.order.history.ui

import util.DimensionUtils
import com.netease.buff.databinding.OrderDetailBinding
import com.netease.buff.market.model.BillOrder
import kotlinx.coroutines.delay
import ui.dialog.HighlightTextFormatter

class RentReturnSecondCountdown(
    private val order: BillOrder,
    private val fragment: OrderHistoryDetailFragment,
    private val binding: OrderDetailBinding
) {
    suspend fun invoke() {
        while (true) {
            // The remaining time is in milliseconds: 5300 waits 300 ms, so the next pass shows
            // about 5000.
            val diff = order.secondCountdownRemaining().takeIf { it > 0 } ?: break
            val formatted = HighlightTextFormatter.format(DimensionUtils.toCountdown(diff))
            binding.countdownText.text = formatted
            // wait until the remaining time reaches the next whole second
            delay(diff % 1000L)
        }
        fragment.reload()
    }
}
