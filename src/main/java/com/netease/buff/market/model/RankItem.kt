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
) {
    companion object {
        /**
         * The items of [ranks], each with its goods taken from [goodsInfos] (keyed by goods id)
         * where it names none; [userInfos] are the owners, keyed by user id.
         */
        fun buildList(ranks: List<RankItem>, goodsInfos: Map<String, Goods>, userInfos: Map<String, BasicUser>): List<RankItem> =
            ranks.map { item -> if (item.goods != null) item else item.copy(goods = goodsInfos[item.assetInfo.goodsId]) }
    }
}
