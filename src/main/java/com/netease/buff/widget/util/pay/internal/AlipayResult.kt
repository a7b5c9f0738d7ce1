package com.netease.buff.widget.util.pay.internal

import com.squareup.moshi.Json

/**
 * The `result` text the Alipay SDK returns after an app payment, read as JSON: the payment's
 * response, whose message explains a failure.
 */
data class AlipayResult(
    @Json(name = "alipay_trade_app_pay_response") val payResponse: PayResponse? = null
) {
    /** [memo] is Alipay's message about the payment. */
    data class PayResponse(@Json(name = "msg") val memo: String? = null)
}
