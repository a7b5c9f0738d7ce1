package recommend

/**
 * Where recommended goods are shown; [value] goes out as the recommendation request's page name.
 */
enum class RecommendScene(val value: String) {
    TEXT_SEARCH("text_search"),
    /** The recommendations tab of the goods page. */
    GOODS_DETAIL("goods_detail")
}
