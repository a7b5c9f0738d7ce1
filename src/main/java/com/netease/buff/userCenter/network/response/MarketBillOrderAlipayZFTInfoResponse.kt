package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * How to pay an order through Alipay (ZFT): either the order string for the Alipay SDK, or
 * [Data.skipSdk] when the server charges the user's Alipay by itself. [Data.callbackUrl] is
 * called once the SDK reports success.
 */
data class MarketBillOrderAlipayZFTInfoResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    /** Without skipping the SDK the response must carry its parameters. */
    override fun isValid(): Boolean = data.skipSdk || data.sdkParams != null

    data class Data(
        @Json(name = "callback_url") val callbackUrl: String? = null,
        @Json(name = "skip_sdk") val skipSdk: Boolean = false,
        @Json(name = "sdk_params") val sdkParams: SdkParams? = null
    )

    data class SdkParams(
        @Json(name = "order_string") val orderString: String
    )
}
