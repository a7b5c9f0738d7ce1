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
}
