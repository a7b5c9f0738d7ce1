package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 出售订单的交易冷却说明 (`tradable_cooldown`)
 *
 * @property text 冷却说明文字
 */
data class MarketGoodsSellOrderNote(
    @Json(name = "text") val text: String? = null
)
