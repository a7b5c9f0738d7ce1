package com.netease.buff.market.activity.market.batchBuy

/**
 * What the dialog about unavailable listings of a batch buy asks of its page: leave, drop the
 * selection, or drop it and load the listings again; or it was just closed.
 */
internal interface SellOrderDialogCallback {
    fun onExit()

    fun onClear()

    fun onClearAndRefresh()

    /** The dialog was closed without a choice; does nothing unless overridden. */
    fun onDismiss() {}
}
