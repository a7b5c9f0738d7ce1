package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * A goods shown as a small preview under a post, a news item or a user show (`goods_list`).
 */
data class MarketGoodsPreviewItem(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "appid") var appId: String,
    @Json(name = "game") val game: String,
    @Json(name = "name") val name: String,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "sell_min_price") val price: String? = null,
    @Json(name = "sell_num") val sellCount: Int? = null,
    /** The asset shown, when the item lists one asset of the goods (a post's goods). */
    @Json(name = "assetid") val assetId: String? = null
) {
    /** Gives this goods the app id of the item that lists it. */
    fun updateAppId(appId: String) {
        this.appId = appId
    }

    companion object {
        /** The preview of a market goods picked from the goods list. */
        fun asPreviewItem(goods: MarketGoods): MarketGoodsPreviewItem = MarketGoodsPreviewItem(
            goods.id, goods.appId, goods.game, goods.name, goods.goodsInfo.iconUrl, goods.sellMinPrice, goods.sellNum
        )
    }
}
