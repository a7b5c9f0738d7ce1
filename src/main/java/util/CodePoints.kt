package util

/**
 * Maps each Unicode code point of the string (a surrogate pair counts as one) with [transform].
 */
inline fun <R> String.mapCodePoints(transform: (Int) -> R): List<R> {
    val result = ArrayList<R>(length)
    var index = 0
    while (index < length) {
        val codePoint = codePointAt(index)
        result.add(transform(codePoint))
        index += Character.charCount(codePoint)
    }
    return result
}
