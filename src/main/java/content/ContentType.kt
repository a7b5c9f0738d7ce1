package content

/** The kind of content a feed row shows. */
enum class ContentType {
    TOPIC_POST,
    SNIPPET,
    VIDEO_SNIPPET
}
