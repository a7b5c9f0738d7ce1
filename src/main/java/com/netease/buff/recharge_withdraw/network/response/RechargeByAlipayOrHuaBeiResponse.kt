package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The recharge order the server created, with the order string the Alipay app pays it with.
 */
data class RechargeByAlipayOrHuaBeiResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "order_id") val orderId: String,
        @Json(name = "pay_info") val payInfo: String
    )

    override fun isValid(): Boolean = data.orderId.isNotEmpty() && data.payInfo.isNotEmpty()
}
