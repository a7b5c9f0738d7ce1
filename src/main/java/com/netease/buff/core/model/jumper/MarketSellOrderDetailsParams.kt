package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import ue.UniqueIdentifiable

/**
 * Params of [Entry.Type.MARKET_SELL_ORDER_DETAILS]: the item on sale, its goods and, when
 * known, the sell order.
 */
data class MarketSellOrderDetailsParams(
    @Json(name = "asset_info") val gameAssetInfo: BasicAssetInfo,
    @Json(name = "game") val game: String? = null,
    @Json(name = "goods_id") val itemId: String,
    @Json(name = "sell_order_id") val sellOrderId: String? = null,
) : UniqueIdentifiable {

    /** The Steam ids of one item. */
    data class BasicAssetInfo(
        @Json(name = "assetid") val assetId: String,
        @Json(name = "classid") val classId: String,
        @Json(name = "contextid") val contextId: String,
        @Json(name = "instanceid") val instanceId: String,
    )

    /** The goods id and all four asset ids must be non-blank. */
    override fun isValid(): Boolean =
        itemId.isNotBlank() && gameAssetInfo.assetId.isNotBlank() && gameAssetInfo.classId.isNotBlank() &&
            gameAssetInfo.contextId.isNotBlank() && gameAssetInfo.instanceId.isNotBlank()
}
