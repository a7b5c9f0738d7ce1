package com.netease.buff.widget.web.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import cw.Validator
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class PayData(
    @Json(name = "method") val method: PayMethod,
    @Json(name = "pay_info") val payInfo: String,
    @Json(name = "on_paid") val onPaid: String? = null,
    @Json(name = "on_fail") val onFail: String? = null,
    @Json(name = "url") val url: String
) : UniqueIdentifiable {

    /** A page names the method by its [id]. */
    enum class PayMethod(override val id: String) : Identifiable<String> {
        @Json(name = "wechat")
        WECHAT("wechat"),
        @Json(name = "alipay")
        ALIPAY("alipay"),
        @Json(name = "netease_pay")
        NETEASE_PAY("netease_pay")
    }

    /** The path of the page that asks for the payment ([url] without host and query). */
    val pagePath: String?
        get() = android.net.Uri.parse(url).path

    /**
     * Only pay_info and url must pass validation; onPaid and onFail are optional and unchecked.
     */
    override fun isValid() = Validator.validate("pay_info", payInfo) && Validator.validate("url", url)
}
