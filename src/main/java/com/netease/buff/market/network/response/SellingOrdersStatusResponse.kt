package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * Which of the asked sell orders (and auction sell orders) are still on sale, by id.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
class SellingOrdersStatusResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "sell_orders") val sellOrderIds: List<String>,
        @Json(name = "auction_sell_orders") val auctionSellOrderIds: List<String>
    )
}
