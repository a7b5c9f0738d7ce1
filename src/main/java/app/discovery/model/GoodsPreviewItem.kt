package app.discovery.model

import selling.LocalSellingType

/**
 * A goods picked for a post, as its slot in the picked row shows it: [id] is the picked sell
 * order's (or goods') id, [sellingType] whether it is on sale or on auction, and [colorBarColor] the
 * colour of its rarity bar (null: no bar).
 */
data class GoodsPreviewItem(
    val id: String,
    val game: String,
    val name: String,
    val iconUrl: String,
    val sellingType: LocalSellingType,
    val colorBarColor: Int? = null
)
