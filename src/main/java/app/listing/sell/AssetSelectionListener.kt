package app.listing.sell

/**
 * Selectability is queried by position, while labels are looked up by asset id.
 */
interface AssetSelectionListener {
    /** 取消所有商品选择 */
    fun onReset()

    /**
     * 商品是否可选
     */
    fun isItemSelectable(pos: Int): Boolean

    /**
     * 获取商品标识
     */
    fun getAssetLabel(assetId: String): String

    /** A row's price was edited. */
    fun onPriceChanged()

    /** The text a row whose price can't be edited shows in place of it, for [assetId]. */
    fun getReadOnlyPriceText(assetId: String): String

    /** Whether the row at [position] lets its description be edited. */
    fun isDescriptionEditable(position: Int): Boolean
}
