package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer telling that the Alipay withholding agreement was asked for: the order whose signing
 * is then queried, and the URL where the user signs it in Alipay.
 */
class AlipayWithholdBindResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {

    /** The signing order [orderId] and the Alipay [url] that signs it. */
    data class Data(
        @Json(name = "order_id") val orderId: String? = null,
        @Json(name = "url") val url: String? = null,
    )
}
