package com.netease.buff.listing.creation.ui

import sellingview.PriceRatioPanel

/**
 * Passes the ratio and its nullable limits to the activity unchanged.
 */
internal class PriceRatioListener(private val activity: SellingActivity) : PriceRatioPanel.Callback {
    override fun onPriceRatioChanged(adjustPriceRatio: Double?, limitMin: Double?, limitMax: Double?) {
        activity.applyPriceRatio(adjustPriceRatio, limitMin, limitMax)
    }
}
