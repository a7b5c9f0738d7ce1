/*
 * Passes the bulk price-adjust dialog's ratio and optional min and max limits straight to
 * activity.applyPriceRatio.
 */
package com.netease.buff.listing.creation.ui

internal class PriceRatioListener(private val activity: SellingActivity) : BulkPriceAdjustDialog.PriceAdjustListener {
    override fun onAdjust(adjustPriceRatio: Double?, limitMin: Double?, limitMax: Double?) {
        activity.applyPriceRatio(adjustPriceRatio, limitMin, limitMax)
    }
}
