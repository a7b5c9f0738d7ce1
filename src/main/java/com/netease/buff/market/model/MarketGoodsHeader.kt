package com.netease.buff.market.model

import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import com.squareup.moshi.Json

/**
 * What the goods page shows in its header before the goods info arrives: the goods, its game, its
 * name and its icon, with its tags and the goods it comes in other variants as ([relatedGoods],
 * which the header lists). Passed to the page as JSON.
 */
data class MarketGoodsHeader(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "game") val game: String,
    @Json(name = "name") val name: String,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "tags") val tags: Map<String, GoodsTag> = emptyMap(),
    @Json(name = "relative_goods") val relatedGoods: List<MarketGoodsRelative>? = null
) {
    companion object {
        fun create(goodsId: String, game: String, name: String, iconUrl: String): MarketGoodsHeader =
            MarketGoodsHeader(goodsId, game, name, iconUrl)

        fun fromGoods(goods: Goods): MarketGoodsHeader = MarketGoodsHeader(goods.id, goods.game, goods.name, goods.iconUrl, goods.tags)

        /** The header of a container goods; null without one. */
        fun fromContainerGoods(game: String, goods: MarketGoodsRelatedItemsResponse.ContainerGoods?): MarketGoodsHeader? =
            goods?.let { MarketGoodsHeader(it.id ?: "", game, it.name, it.iconUrl) }

        operator fun get(goods: Goods): MarketGoodsHeader = fromGoods(goods)

        operator fun get(goods: MarketGoods): MarketGoodsHeader = fromGoods(goods.goods).copy(relatedGoods = goods.relatedGoods)
    }
}
