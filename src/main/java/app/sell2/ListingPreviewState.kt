package app.sell2

/**
 * The state the listing preview reports for an item. An item whose listing is
 * [LISTING_REVIEWING] is waiting for the market's review: its price can be seen but not changed.
 */
enum class ListingPreviewState {
    LISTING_REVIEWING
}
