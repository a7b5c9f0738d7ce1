/*
 * Forwards the bargain panel's no-more-bargain toggle, with its optional reserved price ratio, to
 * activity.applyNoMoreBargain unchanged.
 */
package com.netease.buff.listing.creation.ui

import sellingview.BargainPanel

internal class NoMoreBargainListener(private val activity: SellingActivity) : BargainPanel.Callback {
    override fun onNoMoreBargainChanged(noMoreBargain: Boolean, reservedPriceRatio: Double?) {
        activity.applyNoMoreBargain(noMoreBargain, reservedPriceRatio)
    }
}
