/*
 * Bundles a commission-fee recalculation as a no-argument function; invoking it hands the captured
 * values to activity.loadCommission with fromCallback false.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.market.network.response.SellingFeeResponse

internal class ApplyCommissionFeeAction(
    private val activity: SellingActivity,
    private val prices: List<Double>,
    private val ratio: Double,
    private val enabled: Boolean,
    private val timestamp: Long,
    private val fee: SellingFeeResponse.Fee
) : () -> Unit {
    private fun applyCommissionFee() {
        // A null or non-numeric fee key becomes a null priceLimit.
        activity.loadCommission(prices, ratio, fromCallback = false, enabled = enabled, timestamp = timestamp, priceLimit = fee.key?.toDoubleOrNull(), enableStatus = fee.enabled)
    }

    override fun invoke() {
        applyCommissionFee()
    }
}
