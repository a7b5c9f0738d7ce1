package app.market.filter

/** The goods-page lists whose filters are kept in step; [value] keys each page's filters. */
enum class MarketPage(val value: String) {
    MARKET_SINGLE_SELLING("market_single_selling"),
    MARKET_SINGLE_URGENT_SELLING("market_single_urgent_selling"),
    MARKET_SINGLE_PACKAGE_SELLING("market_single_package_selling"),
    MARKET_SINGLE_RENTING("market_single_renting"),
    MARKET_SINGLE_BUYING("market_single_buying"),
    MARKET_PRICE_HISTORY("market_price_history"),
    MARKET_DEAL_HISTORY("market_deal_history")
}
