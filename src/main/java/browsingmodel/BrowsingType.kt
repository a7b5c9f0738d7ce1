package browsingmodel

/** What a browsing-history entry is about; [value] is the server's name of it. */
enum class BrowsingType(val value: String) {
    USER_SHOW("user_show"),
    ARTICLE("article"),
    TOPIC("topic")
}
