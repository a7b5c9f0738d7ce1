package com.netease.buff.order.history.ui

import app.trade.contract.BuyContract
import listeners.TradeOfferDialogListener

/**
 * Tells [contract] how a trade started from the order history went: a finished trade counts as
 * paid, an updated sell or bill order as deleted or failed (so the page reloads), a cancelled one
 * as closed.
 */
internal class BuyContractDialogListener(private val contract: BuyContract) : TradeOfferDialogListener {

    override fun onOrderIdsReceived(sellOrderId: String, billOrderId: String) = contract.onOrderCreated(sellOrderId, billOrderId)

    override fun onSellOrderReceived(id: String) = contract.onDeleted(id)

    override fun onBillOrderReceived(id: String) = contract.onFailed(id)

    override fun onFinished() = contract.onPaid()

    override fun onCanceled() = contract.onClosed()

    override fun onDismissed() = contract.onDismissed()
}
