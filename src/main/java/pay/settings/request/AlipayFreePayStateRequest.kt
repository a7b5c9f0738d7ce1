/*
 * Declares a GET to the Alipay agreement info URL with an empty parameter array, parsed as
 * AlipayFreePayStateResponse.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.pay_settings.network.response.AlipayFreePayStateResponse

class AlipayFreePayStateRequest : ApiRequest<AlipayFreePayStateResponse>(
    Method.GET,
    PaymentUrls.alipayAgreementInfoUrl,
    urlParams = arrayOf()
)
