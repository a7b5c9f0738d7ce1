package paymentapi

import com.netease.buff.core.ApiUrlBuilder

/**
 * URLs of the Alipay direct payment (ZFT) account: its state, opening it and binding the Alipay
 * account that receives the money. Each call builds the URL again, so it follows the API host.
 */
object DirectPaymentUrls {
    fun infoUrl(): String = ApiUrlBuilder.encodeApi("/api/asset/direct_payment/info/")

    fun bindUrl(): String = ApiUrlBuilder.encodeApi("/api/asset/direct_payment/bind/")

    fun actionUrl(): String = ApiUrlBuilder.encodeApi("/api/asset/direct_payment/open/")
}
