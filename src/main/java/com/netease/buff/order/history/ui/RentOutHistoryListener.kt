/*
 * Reacts to a rent-out trade page. A payment, deletion or failure each logs the rent-out analytics
 * event and restarts the page loader, if there is one; dismiss, close and order creation do
 * nothing.
 */
package com.netease.buff.order.history.ui

import app.trade.contract.BuyContract
import tracking.Analytics
import ui.dialog.PageLoader

internal class RentOutHistoryListener(
    private val loader: PageLoader?
) : BuyContract {

    override fun onPaid() = onFinishRentOutHistory()

    override fun onDismissed() {}

    override fun onOrderCreated(sellOrderId: String, billOrderId: String) {}

    override fun onClosed() {}

    override fun onDeleted(id: String) = onFinishRentOutHistory()

    override fun onFailed(id: String) = onFinishRentOutHistory()

    private fun onFinishRentOutHistory() {
        Analytics.track(Analytics.Event.RENT_OUT_HISTORY)
        loader?.startLoading()
    }

}
