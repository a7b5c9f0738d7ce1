package com.netease.buff.bargain.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The lowest price a bargain on one sell order may offer; a decimal string, null when the seller
 * set none.
 */
data class LowestBargainPriceResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "lowest_bargain_price") val lowestPrice: String? = null
    )
}
