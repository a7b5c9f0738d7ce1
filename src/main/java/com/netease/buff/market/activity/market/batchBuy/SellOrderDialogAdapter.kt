/*
 * Forwards each dialog callback to the listener unchanged, except dismissal, which is handled the
 * same way as clear-and-refresh.
 */
package com.netease.buff.market.activity.market.batchBuy

internal class SellOrderDialogAdapter(private val listener: SellOrderDialogListener) : SellOrderDialogCallback {
    override fun onExit() {
        listener.onExit()
    }

    override fun onClear() {
        listener.onClear()
    }

    override fun onClearAndRefresh() {
        listener.onClearAndRefresh()
    }

    override fun onDismiss() {
        listener.onClearAndRefresh()
    }
}
