package app.market.types

/** The kinds of tab the market screen can show; [value] is the tab's stored type. */
enum class TabKind(val value: String) {
    HOMEPAGE("homepage"),
    MARKET_SELLING("market_selling"),
    OVS_MARKET_FAST_SUPPLY("ovs_market_fast_supply"),
    TRENDS("trends"),
    TRENDS_V2("trends_v2"),
    PACKAGE_DEAL("package_deal"),
    ZONE("zone"),
    RENT("rent"),
    SPECULATION("speculation"),
    URGENT_SALE("urgent_sale")
}
