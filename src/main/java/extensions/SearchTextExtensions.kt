package extensions

/**
 * The text as searched for: without leading or trailing blanks, with each run of blanks inside
 * made one space.
 */
fun String.normalized(): String = trim().replace(Regex("\\s+"), " ")

/** The part of this list from [fromIndex] to [toIndex], both clamped to the list's size. */
fun <T> List<T>.safeSubList(fromIndex: Int, toIndex: Int): List<T> {
    val from = fromIndex.coerceIn(0, size)
    return subList(from, toIndex.coerceIn(from, size))
}
