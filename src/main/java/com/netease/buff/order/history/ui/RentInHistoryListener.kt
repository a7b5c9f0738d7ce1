/*
 * Reacts to a rent-in trade page. A payment, deletion or failure each logs the rent-in analytics
 * event and restarts the page loader; dismiss, close and order creation are ignored.
 */
package com.netease.buff.order.history.ui

import app.trade.contract.BuyContract
import tracking.Analytics
import ui.dialog.PageLoader

internal class RentInHistoryListener(
    private val loader: PageLoader?
) : BuyContract {

    override fun onPaid() = onFinishRentInHistory()

    override fun onDismissed() {}

    override fun onOrderCreated(sellOrderId: String, billOrderId: String) {}

    override fun onClosed() {}

    override fun onDeleted(id: String) = onFinishRentInHistory()

    override fun onFailed(id: String) = onFinishRentInHistory()

    private fun onFinishRentInHistory() {
        Analytics.track(Analytics.Event.RENT_IN_HISTORY)
        // With a null loader the event is still tracked, but no reload happens.
        loader?.startLoading()
    }

}
