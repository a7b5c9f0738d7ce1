package listeners

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * What a trade (delivery) flow started from a history page reports back: the orders it made or
 * received, and how it ended.
 */
interface TradeOfferDialogListener {
    fun onOrderIdsReceived(sellOrderId: String, billOrderId: String)
    fun onSellOrderReceived(id: String)
    fun onBillOrderReceived(id: String)
    fun onFinished()
    fun onCanceled()
    fun onDismissed()

    /** This listener, silenced once [owner] is destroyed. */
    fun withLifecycle(owner: LifecycleOwner): TradeOfferDialogListener {
        val listener = this
        val alive = { owner.lifecycle.currentState != Lifecycle.State.DESTROYED }
        return object : TradeOfferDialogListener {
            override fun onOrderIdsReceived(sellOrderId: String, billOrderId: String) { if (alive()) listener.onOrderIdsReceived(sellOrderId, billOrderId) }
            override fun onSellOrderReceived(id: String) { if (alive()) listener.onSellOrderReceived(id) }
            override fun onBillOrderReceived(id: String) { if (alive()) listener.onBillOrderReceived(id) }
            override fun onFinished() { if (alive()) listener.onFinished() }
            override fun onCanceled() { if (alive()) listener.onCanceled() }
            override fun onDismissed() { if (alive()) listener.onDismissed() }
        }
    }
}
