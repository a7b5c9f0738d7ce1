/*
 * Builds a POST to the ejzb auth request URL whose body, when an amount is given, is that amount
 * form-encoded in UTF-8.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.pay_settings.network.response.EjzbAuthRequestResponse

class EjzbAuthRequest(amount: String?) : ApiRequest<EjzbAuthRequestResponse>(
    Method.POST,
    PaymentUrls.ejzbAuthRequestUrl,
    body = run {
        /**
         * A null amount sends no body at all rather than an empty form.
         */
        if (amount != null) {
             mapOf("amount" to amount).let {
                FormEncoder.encode(it).toByteArray(Charsets.UTF_8)
            }
        } else null
    }
)
