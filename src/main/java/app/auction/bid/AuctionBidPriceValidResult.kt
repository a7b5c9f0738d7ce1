/*
 * Holds a validated next bid price and flags for stepping down or up.
 */
package app.auction.bid

data class AuctionBidPriceValidResult(
    val nextBidPrice: Double,
    val bidPriceCanDecrease: Boolean,
    val bidPriceCanIncrease: Boolean,
)
