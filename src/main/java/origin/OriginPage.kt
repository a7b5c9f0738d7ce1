package origin

/**
 * The page a user opened an item or an order from; [value] is the name sent with the requests
 * and the statistics that record it.
 */
enum class OriginPage(val value: String) {
    AUCTION_SELLER_BILL("auction_seller_bill"),
    AUCTION_ZONE("auction_zone"),
    BACKPACK("backpack"),
    BOOKMARK_SELL_ORDER("bookmark_sell_order"),
    BROWSE_SELL_ORDER("browse_sell_order"),
    BUYING_HISTORY("buying_history"),
    DEAL_HISTORY("deal_history"),
    DISCOVERY_TOPIC_POST("discovery_topic_post"),
    HOMEPAGE_ZONE("homepage_zone"),
    INVENTORY("inventory"),
    MARKET_RENT_OUT("market_rent_out"),
    MY_ONGOING_AUCTIONS("my_ongoing_auctions"),
    SELLING_HISTORY("selling_history"),
    SELLING_LIST("selling_list"),
    STORE("store"),
    USER_PAGE("user_page"),
    WEAR_RANK("wear_rank")
}
