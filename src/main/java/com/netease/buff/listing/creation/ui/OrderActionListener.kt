/*
 * Routes the order dialog's accept and reject choices to the activity's view model, passing the
 * order id plus the confirmed flag or optional reason.
 */
package com.netease.buff.listing.creation.ui

import orders.OrderDialog

internal class OrderActionListener(private val activity: SellingActivity) : OrderDialog.Listener() {
    override fun onAcceptOrder(orderId: String, confirmed: Boolean) {
        activity.viewModel.acceptOrder(orderId, confirmed)
    }

    override fun onRejectOrder(orderId: String, reason: String?) {
        activity.viewModel.rejectOrder(orderId, reason)
    }
}
