package app.trade.contract

/**
 * What a page that buys several listings at once hears back from the pay flow.
 */
interface BatchBuyContract {
    /** Every listing was bought. */
    fun onSuccess()

    /** The purchase failed. */
    fun onFailure()

    /** The user left the purchase. */
    fun onCancel()

    /** The payment's outcome is unknown: the page returns its buttons to the start state. */
    fun reset() {}
}
