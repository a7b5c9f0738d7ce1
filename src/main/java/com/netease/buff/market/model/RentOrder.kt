package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 出租信息：日租金与可租天数范围
 */
data class RentOrder(
    @Json(name = "unit_price") val unitPrice: String,
    @Json(name = "min_day") val minDays: Int,
    @Json(name = "max_day") val maxDays: Int
)
