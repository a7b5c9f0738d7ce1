/*
 * Pairs an event type with the auction order id it concerns.
 */
package app.auction.bid

internal data class MyBidRecordsEvent(
    val eventType: MyBidRecordsEventType,
    val auctionOrderId: String,
)
