package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * An entry of a goods' paint-wear ranking. A folded entry stands for a group of identical items;
 * when [fold] is false its [groupItems] are shown one by one.
 */
data class RankItem(
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "goods") val goods: Goods? = null,
    @Json(name = "sell_order") val sellOrder: SellOrder? = null,
    @Json(name = "fold") val fold: Boolean? = null,
    @Json(name = "group_items") val groupItems: List<RankItem>? = null,
)
