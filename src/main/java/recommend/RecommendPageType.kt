package recommend

/**
 * The kind of personalized recommendation a page asks for; [value] goes out as "reco_type".
 */
enum class RecommendPageType(val value: String) {
    GOODS("goods")
}
