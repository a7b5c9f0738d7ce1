package nv

/**
 * A list item known by an id that stays the same across reloads, so lists can match an item to
 * the one shown before (selection, diffing, scrolling to an item).
 */
interface UniqueItem {
    val uniqueId: String
}
