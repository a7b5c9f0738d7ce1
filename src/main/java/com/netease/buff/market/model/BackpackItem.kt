package com.netease.buff.market.model

import app.paging.UniqueIdProvider
import com.squareup.moshi.Json

/**
 * An item in the backpack: bought on the market and kept on the platform until retrieved to
 * Steam or sold again. [goods] is bound from the page's goods infos.
 */
data class BackpackItem(
    @Json(name = "id") val id: String,
    @Json(name = "appid") val appId: String,
    @Json(name = "game") val game: String,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
) : UniqueIdProvider {

    @Transient
    lateinit var goods: Goods

    val assetId: String get() = assetInfo.assetId

    override val uniqueId: String get() = id
}
