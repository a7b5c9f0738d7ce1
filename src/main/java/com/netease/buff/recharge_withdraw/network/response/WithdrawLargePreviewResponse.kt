package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What a large withdrawal of some amount costs and what arrives.
 */
data class WithdrawLargePreviewResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "amount") val amount: String,
        @Json(name = "fee") val fee: String,
        @Json(name = "arrival") val arrival: String
    )
}
