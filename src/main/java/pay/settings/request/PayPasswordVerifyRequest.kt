/*
 * Posts the password token and the new password as a UTF-8 form to the set-pay-password URL,
 * returning a basic JSON response.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import ui.dialog.FormEncoder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class PayPasswordVerifyRequest(
    passwordToken: String,
    password: String
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    PaymentUrls.setPayPasswordUrl,
    body = mapOf(
        "password_token" to passwordToken,
        "password" to password
    ).let {
        FormEncoder.encode(it).toByteArray(Charsets.UTF_8)
    }
)
