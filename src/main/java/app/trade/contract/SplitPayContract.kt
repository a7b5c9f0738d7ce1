package app.trade.contract

/** What the split-pay page hears back from the pay flow about the part it is paying. */
interface SplitPayContract {
    /** The pay order [orderId] for the part now being paid was created, asking [price]. */
    fun onPayOrderCreated(orderId: String, price: String) {}

    /** One part was paid; more remain. */
    fun onPartPaid()

    /** Paying the part failed; the page stays open for another try. */
    fun onFailed()

    /** The user asked to see the purchase history instead of waiting for the payment. */
    fun openHistory()
}
