package checkout

/** What the split-pay page hears from the payment of the part it requested (see [PaymentRepository]). */
interface PayMethodCallback {
    /** The pay order [id] of the part was created; it waits for the payment for [timeout] ms (null: the usual time). */
    fun startPolling(id: String, timeout: Long?)

    /** The part was not paid: the page reloads the payment's state. */
    fun refreshPayment()

    /** The part was paid. */
    fun onPaidOrder()
}
