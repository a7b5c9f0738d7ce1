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
}
