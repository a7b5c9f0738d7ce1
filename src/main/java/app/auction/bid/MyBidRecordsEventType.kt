package app.auction.bid

/** What happened on the "my bid records" entrance of an auction order. */
enum class MyBidRecordsEventType {
    /** The user closed the entrance; the order's goods page hides it. */
    CLICK_CLOSE_MY_BID_RECORDS_ENTRANCE
}
