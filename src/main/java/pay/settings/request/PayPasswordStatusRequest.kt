/*
 * Declares a POST with no body to the URL that sends the pay-password auth code.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class PayPasswordStatusRequest : ApiRequest<BasicJsonResponse>(
    Method.POST,
    PaymentUrls.sendPayPasswordAuthcodeUrl
)
