package com.netease.buff.market.model

/**
 * 出售订单的聚合信息：同类的 [foldAssetCountRaw] 件饰品聚合在 [foldUniqueKey] 之下
 */
data class SellOrderFoldInfo(val foldAssetCountRaw: Int?, val foldUniqueKey: String?) {

    /** A non-blank key and more than one item. */
    val isFolded: Boolean get() = !foldUniqueKey.isNullOrBlank() && (foldAssetCountRaw ?: 0) > 1

    /** Items in the group; 0 when the server sent no count. */
    val assetCount: Int get() = foldAssetCountRaw ?: 0

    /**
     * The label of a folded group on its card, "×count"; null for an order that is not folded.
     * [checked] tells the card is checked: the whole group is picked then, so the label is the same.
     */
    @Suppress("UNUSED_PARAMETER")
    fun foldLabel(checked: Boolean): String? = if (isFolded) "\u00D7$assetCount" else null
}
