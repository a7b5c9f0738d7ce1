package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.model.PayMethodInfo
import com.squareup.moshi.Json

/**
 * The preview the server answers before an order is paid (buy, batch buy, buy order, bargain,
 * rent, auction): the pay methods the user may choose from, with the price or amount to pay and
 * the notes and prompts to show first.
 */
data class PayPreCheckResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    override fun isValid(): Boolean = data.isValid()

    data class Data(
        @Json(name = "pay_methods") val payMethods: List<PayMethodInfo> = emptyList(),
        /** HTML note shown above the pay methods. */
        @Json(name = "note_text") val noteText: String? = null,
        /** The price to pay, as text; callers fall back to their own price when it is unreadable. */
        @Json(name = "price") val price: String? = null,
        /** The amount to pay, as text. */
        @Json(name = "amount") val amount: String? = null,
        /** The coupon the server applied. */
        @Json(name = "coupon_id") val couponId: String? = null,
        /** The confirmation text shown before a batch purchase goes on. */
        @Json(name = "message") val message: String? = null,
        /** The warning shown before that confirmation. */
        @Json(name = "warning_message") val warningMessage: String? = null,
        /** A prompt to show before the payment page opens. */
        @Json(name = "prompt") val promptTextConfig: PromptTextConfig? = null,
    ) {
        fun isValid(): Boolean = true
    }
}
