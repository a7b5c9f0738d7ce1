/*
 * Sends the auth id and auth code as a UTF-8 form body, under the keys auth_id and authcode, in a
 * POST to the ejzb verify URL.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import ui.dialog.FormEncoder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class EjzbAuthVerifyRequest(
    authId: String,
    authCode: String
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    PaymentUrls.ejzbAuthVerifyUrl,
    body = mapOf("auth_id" to authId, "authcode" to authCode).let {
        FormEncoder.encode(it).toByteArray(Charsets.UTF_8)
    }
)
