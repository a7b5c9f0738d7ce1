package listener

/**
 * Hears what an action on an order (paying, delivering, cancelling) did, so that the order's
 * page can reload.
 */
interface OrderActionListener {

    /** The action's dialog was dismissed. */
    fun onDismiss()

    /** The order was replaced by bill order [billOrderId] of sell order [sellOrderId]. */
    fun onOrderReplaced(sellOrderId: String, billOrderId: String)

    /** The order changed on the server. */
    fun onOrderUpdated()

    /** The action was cancelled. */
    fun onCancelled()

    /** Sell order [id] changed. */
    fun onSellOrderChanged(id: String)

    /** Buy order [id] changed. */
    fun onBuyOrderChanged(id: String)
}
