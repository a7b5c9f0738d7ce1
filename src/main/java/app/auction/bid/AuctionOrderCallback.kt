package app.auction.bid

/**
 * A single-method hook that hands an auction order id back to its implementer.
 */
interface AuctionOrderCallback {
    /**
     * Receives the id of an auction order.
     *
     * @param auctionOrderId - id of the auction order.
     */
    fun onAuctionOrderId(auctionOrderId: String)
}
