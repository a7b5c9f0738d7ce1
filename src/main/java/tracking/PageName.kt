package tracking

/** Names of the pages sent with the content tracking events ([EntryTracker]); [value] is the name sent. */
enum class PageName(val value: String) {
    USER_SHOP_SNIPPET("user_shop_snippet"),
    USER_SHOP_ARTICLES("user_shop_articles"),
    DISCOVERY_ARTICLE("discovery_article"),
    DISCOVERY_ARTICLE_CONTENT("discovery_article_content"),
    DISCOVERY_ARTICLE_COMMENT("discovery_article_comment"),
    DISCOVERY_FLASH_NEWS("discovery_flash_news"),
    DISCOVERY_COLUMN_TOPIC_ARTICLES("discovery_column_topic_articles"),
    DISCOVERY_TOPIC_POST_LIST_SEARCH_PAGE("discovery_topic_post_list_search_page"),
    DISCOVERY_LIST_SEARCH_PAGE("discovery_list_search_page"),
    DISCOVERY_TOPIC_POST_DETAIL("discovery_topic_post_detail")
}
