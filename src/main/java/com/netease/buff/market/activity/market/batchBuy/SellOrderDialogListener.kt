/*
 * Handles sell-order dialog outcomes on the batch-buy activity, and every path marks the market
 * goods selling page dirty.
 */
package com.netease.buff.market.activity.market.batchBuy

import refresh.RefreshManager

internal class SellOrderDialogListener(private val activity: BatchBuyActivity) : SellOrderDialogCallback {
    override fun onExit() {
        RefreshManager.markDirty(RefreshManager.Page.MARKET_GOODS_SELLING)
        activity.finish()
    }

    override fun onClear() {
        activity.clearState()

        RefreshManager.markDirty(RefreshManager.Page.MARKET_GOODS_SELLING)
    }

    override fun onClearAndRefresh() {
        // State is cleared before the reload of market items is requested.
        activity.clearState()
        activity.refreshMarketItems()

        RefreshManager.markDirty(RefreshManager.Page.MARKET_GOODS_SELLING)
    }
}
