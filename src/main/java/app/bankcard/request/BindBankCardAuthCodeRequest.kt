/*
 * Builds the bind-card POST (bindCardUrl, not the v2 URL) that asks for an auth code. The body
 * always carries card_type=debit along with card_number, bank_id and mobile.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BindBankCardAuthCodeResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import ui.dialog.FormEncoder

class BindBankCardAuthCodeRequest(cardNumber: String, bankId: String, mobile: String,
                                  realName: String?, ssn: String?, originatingScene: String?) : ApiRequest<BindBankCardAuthCodeResponse>(Method.POST,
        AssetApiUrls.bindCardUrl(),
        postBody = FormEncoder.encode(buildParams(cardNumber, bankId, mobile, realName, ssn, originatingScene)).toByteArray()
) {

    init {
        // Every instance uses TimeoutRetryPolicy.defaultPolicy() in place of whatever ApiRequest
        // sets by default.
        setRetryPolicy(TimeoutRetryPolicy.defaultPolicy())
    }

    companion object {
        private fun buildParams(cardNumber: String, bankId: String, mobile: String, realName: String?, ssn: String?, originatingScene: String?): Map<String, String?> {
            // filterValues drops realName, ssn or originatingScene when they are null, so those
            // keys are left out of the body. The non-null parameters and card_type are always
            // present.
            return mapOf("realname" to realName, "id_card" to ssn, "card_type" to "debit",
                    "card_number" to cardNumber,
                    "bank_id" to bankId, "mobile" to mobile, "scene" to originatingScene).filterValues { it != null }
        }
    }
}
