package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BuyOrder
import com.squareup.moshi.Json

/**
 * A page of the user's buy orders.
 */
data class MarketGoodsBuyOrdersResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "items") val buyOrders: List<BuyOrder> = emptyList(),
        @Json(name = "total_count") val totalCount: Int = 0
    )
}
