package com.netease.buff.market.activity.market.batchBuy

import launchargs.BatchBuyActivityArgs

/**
 * Passes a batch purchase's outcome on to the batch-buy page: success leaves it, failure drops
 * the found listings and loads them again, cancelling only drops them.
 */
internal class DetailPurchaseListener(private val listener: SellOrderDialogListener) : BatchBuyActivityArgs.Callback {
    override fun onSuccess() {
        listener.onExit()
    }

    override fun onFailure() {
        listener.onClearAndRefresh()
    }

    override fun onCancel() {
        listener.onClear()
    }

    override fun onClose() {
    }
}
