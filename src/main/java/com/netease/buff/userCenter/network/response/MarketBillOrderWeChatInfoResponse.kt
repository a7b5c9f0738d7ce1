/*
 * Carries the parameters WeChat needs to pay an order. The response counts as valid only when
 * PayInfo.isValid finds both appId and prepayId non-empty.
 */
package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What the WeChat SDK needs to pay an order ("data.pay_info", WeChat's own field names).
 */
data class MarketBillOrderWeChatInfoResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    /**
     * Validity rests entirely on the nested pay info.
     */
    override fun isValid(): Boolean = data.payInfo.isValid()

    data class Data(
        @Json(name = "pay_info") val payInfo: PayInfo
    )

    data class PayInfo(
        @Json(name = "appid") val appId: String,
        @Json(name = "partnerid") val partnerId: String,
        @Json(name = "prepayid") val prepayId: String,
        @Json(name = "package") val packageValue: String,
        @Json(name = "noncestr") val nonceStr: String,
        @Json(name = "timestamp") val timeStamp: String,
        @Json(name = "sign") val sign: String
    ) {
        // Only these two fields are checked. For example, an empty sign or nonceStr still passes
        // when appid and prepayid are set.
        fun isValid(): Boolean = appId.isNotEmpty() && prepayId.isNotEmpty()
    }
}
