package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * A goods related to a market goods (`relative_goods`), such as the same item in another wear or
 * style: shown as a chip with its name and lowest price on the goods page.
 */
data class MarketGoodsRelative(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "name") val name: String,
    @Json(name = "sell_min_price") val price: String = "0",
    @Json(name = "sell_num") val num: Int = 0,
    @Json(name = "is_unavailable") val isUnavailable: Boolean = false
)
