package sort

/** The tag the server gives a topic in the topic list (its `sort_type`): newly added or hot. */
enum class TopicSort(val value: String) {
    NEW("new"),
    HOT("hot")
}
