package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.MARKET_GOODS]: the goods and the tab it opens on ("selling" or "buying").
 */
data class MarketGoodsParams(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "tab") val tab: String? = null,
)
