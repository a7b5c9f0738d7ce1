package com.netease.buff.bargain.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The seller's reserve price of one sell order (bargains below it are rejected) and the lowest
 * reserve price allowed for it; prices are decimal strings.
 */
data class BargainReservePriceResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "seller_reserve_price") val reservePrice: String? = null,
        @Json(name = "min_seller_reserve_price") val minReservePrice: String? = null
    )
}
