package utils

/**
 * Reads a URL fragment written as "k=v&k=v" pairs.
 */
object FragmentParser {

    /**
     * The fragment's pairs as a map; a later key wins, pairs that do not split into exactly two
     * parts are skipped, and a null or blank fragment gives an empty map.
     */
    fun parse(fragment: String?): Map<String, String> {
        if (fragment.isNullOrBlank()) return emptyMap()
        val result = mutableMapOf<String, String>()
        for (item in fragment.split("&")) {
            val parts = item.split("=")
            if (parts.size == 2) {
                result[parts[0]] = parts[1]
            }
        }
        return result
    }
}
