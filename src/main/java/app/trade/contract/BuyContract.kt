package app.trade.contract

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * What a page that starts a purchase (or a rent) hears back from the pay flow. Pages implement
 * the events they care about; every event does nothing by default.
 */
interface BuyContract {
    /** The purchase has started. */
    fun onStarted() {}

    /** The bill order [billOrderId] for the listing [sellOrderId] has been created. */
    fun onBillCreated(sellOrderId: String, billOrderId: String) {}

    fun onBillOrderCreated(sellOrderId: String, billOrderId: String) {}

    fun onOrderCreated(sellOrderId: String, billOrderId: String) {}

    fun onOrderCreated(id: String) {}

    fun onTradeCreated(sellOrderId: String, billOrderId: String) {}

    /** The bill order [billOrderId] for the listing [sellOrderId] has been paid. */
    fun onPaid(sellOrderId: String, billOrderId: String) = onPaid()

    fun onPaid() {}

    fun onOrderPaid(id: String) {}

    fun onPaymentPending(id: String) {}

    fun onPaymentSucceeded(id: String) {}

    fun onPaySuccess() {}

    fun onSuccess() {}

    /** The purchase of [id] (a listing or a bill order, after the pay source) is complete. */
    fun onPurchased(id: String) {}

    fun onOrderSold(id: String) {}

    fun onPayFailed() {}

    fun onFailed(id: String) {}

    fun onPayCancel() {}

    fun onCancel() {}

    fun onCanceled() {}

    fun onClose() {}

    fun onClosed() {}

    fun onDismissed() {}

    fun onDeleted(id: String) {}

    /** The listing [sellOrderId] is gone (sold, withdrawn or invalid). */
    fun onSellOrderGone(sellOrderId: String) {}

    fun onOrderUnavailable(id: String) {}

    fun onSellStarted() {}

    fun onSellCompleted(sellOrderId: String, billOrderId: String) {}

    fun onSellDismissed() {}

    fun onSellInvalidated() {}

    fun onSellOrderAdded(id: String) {}

    fun onSellOrderRemoved(id: String) {}

    /** The flow stopped waiting: the page hides its loading indicator. */
    fun dismissLoading() {}

    /** The flow ended without a purchase: the page returns its buy button to the start state. */
    fun resetButton() {}

    /** The page should load its data again (the listing changed). */
    fun refresh() {}

    fun reload() {}

    fun update() {}

    /**
     * A contract that passes the pay flow's later events on to this one only while [lifecycleOwner]
     * is not destroyed, for pages opened on top of the buying page.
     */
    fun bind(lifecycleOwner: LifecycleOwner): BuyContract {
        val target = this
        val alive = { lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED }
        return object : BuyContract {
            override fun onPaid(sellOrderId: String, billOrderId: String) { if (alive()) target.onPaid(sellOrderId, billOrderId) }
            override fun onPurchased(id: String) { if (alive()) target.onPurchased(id) }
            override fun onSellOrderGone(sellOrderId: String) { if (alive()) target.onSellOrderGone(sellOrderId) }
            override fun refresh() { if (alive()) target.refresh() }
            override fun reload() { if (alive()) target.reload() }
            override fun update() { if (alive()) target.update() }
        }
    }
}
