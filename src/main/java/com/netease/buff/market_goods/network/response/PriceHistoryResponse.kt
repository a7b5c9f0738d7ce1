package com.netease.buff.market_goods.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The price history of a goods over [Data.timeRange] days: each point is `[time in ms, price,
 * selling count]`, where price and count may be missing.
 */
class PriceHistoryResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "price_history") val points: List<List<Double?>> = emptyList(),
        @Json(name = "days") val timeRange: Int? = null
    )
}
