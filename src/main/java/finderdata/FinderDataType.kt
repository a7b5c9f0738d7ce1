package finderdata

/** The kinds of post a discovery feed request asks for; [value] is the API value. */
enum class FinderDataType(val value: String) {
    ARTICLE("article"),
    SNIPPET("snippet")
}
