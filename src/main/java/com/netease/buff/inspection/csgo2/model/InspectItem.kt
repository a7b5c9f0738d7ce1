package com.netease.buff.inspection.csgo2.model

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json
import ue.UniqueIdentifiable

/**
 * One asset on the CS2 inspection list (`/api/market/cs2_inspect`): the asset and its inspection
 * state ([assetInfo]'s extra info), the goods it is ([goods], joined from the page's goods by
 * [goodsId]) and the summed price of its stickers.
 */
data class InspectItem(
    @Json(name = "id") val itemId: String,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "goods_id") val goodsId: String? = null,
    @Json(name = "sticker_prices_sum") val stickerPricesSum: String? = null
) : UniqueIdentifiable {

    /** The goods of [goodsId], set when the page is read. */
    @Transient
    var goods: Goods? = null

    /** The asset's wear. */
    val floatValue: String? get() = assetInfo.paintWear

    override fun isValid(): Boolean = itemId.isNotEmpty() && assetInfo.isValid()
}
