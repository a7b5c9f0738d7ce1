package remark

/**
 * The remark texts the asset rows show and edit, read from [RemarkManager] under the names the
 * rows use.
 */
object RemarkFormatter {

    /** The remark of [assetId], or null when it has none. */
    fun getRemark(assetId: String): String? = RemarkManager.getRemark(assetId)

    /** The tag of [assetId]'s remark, or null. */
    fun getRemarkTags(assetId: String): String? = RemarkManager.getRemarkTag(assetId)

    /** Same as [getRemark]. */
    fun remarkOf(assetId: String): String? = getRemark(assetId)

    /** Same as [getRemarkTags]. */
    fun remarkStyleOf(assetId: String): String? = getRemarkTags(assetId)

    /** The remark of [assetId] as a row shows it: its text, or null when it has none. */
    fun formatRemark(assetId: String): String? = getRemark(assetId)

    /** Same as [getRemark]: the tag a selling row shows on the asset. */
    fun getTag(assetId: String): String? = getRemark(assetId)

    /** Same as [getRemarkTags]: the style of the tag a selling row shows. */
    fun getTagColor(assetId: String): String? = getRemarkTags(assetId)
}
