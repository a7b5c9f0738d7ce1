package app.bookmarks

/**
 * What a bookmark points at; [value] goes out as the bookmark requests' "target_type".
 */
enum class BookmarkTargetType(val value: String) {
    GOODS("goods"),
    GOODS_WITH_SPECIFIC_STYLE("specific_goods"),
    News("article"),
    URGENT_SALE("urgent_sale"),
    SELL_ORDER("sell_order"),
    TOPIC_POST("social_topic_post"),
    USER_SHOW("user_show")
}
