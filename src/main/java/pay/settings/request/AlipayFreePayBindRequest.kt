/*
 * Declares a POST with no body to the Alipay agreement bind URL, parsed as
 * AlipayFreePayBindResponse.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.pay_settings.network.response.AlipayFreePayBindResponse

class AlipayFreePayBindRequest : ApiRequest<AlipayFreePayBindResponse>(
    Method.POST,
    PaymentUrls.alipayAgreementBindUrl
)
