package tags

/** The asset tag categories the goods pages treat specially; [value] is the tag's key. */
enum class AssetTagType(val value: String) {
    /** Whether an item's style is unlocked. */
    UNLOCK_STYLE("unlock_style")
}
