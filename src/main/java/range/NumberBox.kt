package range

/**
 * Reads the bounds of a range given as a list of numbers in text, lower bound first (the
 * `common_range` of a filter config).
 */
object NumberBox {

    /** The lower bound, or null when [range] has none. */
    fun defaultMin(range: List<String>?): String? = range?.getOrNull(0)?.takeIf { it.isNotBlank() }

    /** The upper bound, or null when [range] has none. */
    fun defaultMax(range: List<String>?): String? = range?.getOrNull(1)?.takeIf { it.isNotBlank() }
}
