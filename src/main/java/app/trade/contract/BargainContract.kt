package app.trade.contract

/** What the bargain page hears back from the bargain pay flow. */
interface BargainContract {
    /** The seller's lowest acceptable bargain price is now [lowestBargainPrice] (null: unknown). */
    fun onLowestPriceUpdated(lowestBargainPrice: String?)

    /** The bargain has been made (and paid where the flow asks for payment). */
    fun onSuccess()
}
