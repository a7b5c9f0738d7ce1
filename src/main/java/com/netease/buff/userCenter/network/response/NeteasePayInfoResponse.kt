package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What the NetEase Pay card service needs to pay an order ([SdkData.payParams]), and the URL to
 * call once it reports success.
 */
data class NeteasePayInfoResponse(
    @Json(name = "data") val data: SdkData
) : BaseResponse() {

    data class SdkData(
        @Json(name = "pay_params") val payParams: PayParams,
        @Json(name = "callback_url") val callbackUrl: String? = null
    )

    data class PayParams(
        @Json(name = "order_id") val orderId: String? = null,
        @Json(name = "token") val token: String? = null,
        @Json(name = "app_key") val appKey: String? = null,
        @Json(name = "platform_id") val platformId: String? = null,
        @Json(name = "signature") val signature: String? = null
    )
}
