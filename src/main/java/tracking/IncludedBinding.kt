package tracking

/** The places that lists embedded in other pages report as their source. */
enum class IncludedBinding(val value: String) {
    /** The recommendations tab of the goods page. */
    MARKET_ITEM_DETAIL_RECOMMENDED("market_item_detail_recommended")
}
