package mode

/**
 * How a shelf lists its items: one row each ([NORMAL]), same items folded into one row ([FOLD]),
 * or as a grid of thumbnails ([GRID]). [key] is the stored setting.
 */
enum class ShelfFoldMode(val key: String) {
    NORMAL("normal"),
    FOLD("fold"),
    GRID("grid");

    /** Thumbnails instead of rows. */
    val isGrid: Boolean get() = this == GRID

    /** The `fold` parameter of the shelf requests: "1" to fold same items, else "0". */
    val foldValue: String get() = if (this == FOLD) "1" else "0"
}
