package filter

/**
 * A filter category that a screen adds to its page's own filters, found by [key] in a game's filter
 * data (`FilterHelper.findCategory`).
 */
enum class FilterCategoryKind(val key: String) {
    /** Whether a sell order is still on sale or was taken off the shelf (bookmarked orders may be either). */
    SHELF("shelf")
}
