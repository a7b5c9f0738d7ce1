/*
 * Declares a POST with no body to the Alipay agreement unbind URL, returning a basic JSON
 * response.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class AlipayFreePayUnbindRequest : ApiRequest<BasicJsonResponse>(
    Method.POST,
    PaymentUrls.alipayAgreementUnbindUrl
)
