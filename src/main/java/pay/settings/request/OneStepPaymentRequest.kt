/*
 * Posts the one-step payment switch to the free-pay-password URL as a UTF-8 form.
 * allow_free_pay_password is always sent, while the quota and the password token are added only
 * when they are non-null.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import ui.dialog.FormEncoder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class OneStepPaymentRequest(
    allowOneStepPayment: Boolean,
    oneStepPaymentQuota: Int? = null,
    passwordToken: String? = null
) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    PaymentUrls.allowFreePayPasswordUrl,
    body = mutableMapOf<String, Any?>(
        "allow_free_pay_password" to allowOneStepPayment
    ).also {
        /**
         * For example, (true, null, "t") encodes allow_free_pay_password and password_token but no
         * quota key.
         */
        oneStepPaymentQuota?.let { quota ->
            it["free_pay_password_quota"] = quota
        }
        passwordToken?.let { token ->
            it["password_token"] = token
        }
    }.let {
        FormEncoder.encode(it).toByteArray(Charsets.UTF_8)
    }
)
