package app.trade.contract

/** What the auction page hears back from the bid pay flow. */
interface AuctionBidContract {
    /** The server refused the bid price on auction [auctionOrderId] (another bid came first). */
    fun onInvalidPrice(auctionOrderId: String)

    /** The bid on auction [auctionOrderId] went through. */
    fun onBidFinished(auctionOrderId: String)
}
