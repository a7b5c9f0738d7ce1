/*
 * Posts allow_pay_password to the allow-pay-password URL as a UTF-8 form, adding password_token
 * only when one is given.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import ui.dialog.FormEncoder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class PayPasswordSwitchRequest(
    allowPayPassword: Boolean,
    passwordToken: String?
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    PaymentUrls.allowPayPasswordUrl,
    body = mutableMapOf<String, Any?>(
        "allow_pay_password" to allowPayPassword
    ).also {
        /**
         * A null token leaves the key out entirely instead of sending it empty.
         */
        passwordToken?.let { token ->
            it["password_token"] = token
        }
    }.let {
        FormEncoder.encode(it).toByteArray(Charsets.UTF_8)
    }
)
