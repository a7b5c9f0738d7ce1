/*
 * Builds the v2 bind-card POST that asks for an auth code, and the BankCardBindMode decides which
 * form fields go into the body. buildParams runs inside the superclass constructor arguments,
 * before any instance exists. That is why it sits in the companion and not on the instance.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BankCardBindAuthCodeResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder
import app.listing.router.BankCardBindMode

class BankCardBindAuthCodeRequest(realName: String?, ssn: String?, cardNumber: String?, bankId: String?, mobile: String?,
                                  cardId: String?, mode: BankCardBindMode, originatingScene: String?) : ApiRequest<BankCardBindAuthCodeResponse>(Method.POST,
        AssetApiUrls.bindCardV2Url(),
        postBody = FormEncoder.encode(buildParams(realName, ssn, cardNumber, bankId,
                mobile, cardId, mode, originatingScene)).toByteArray()
) {

    companion object {

        /**
         * Picks the fields for each mode and puts values in the map even when they are null,
         * unlike BindBankCardAuthCodeRequest, which filters nulls out.
         */
        private fun buildParams(realName: String?, ssn: String?, cardNumber: String?, bankId: String?, mobile: String?,
                                cardId: String?, mode: BankCardBindMode, originatingScene: String?): Map<String, Any?> {
            // The when is used as an expression and has no else, so it covers every
            // BankCardBindMode. A new enum value will not compile until it gets a branch here.
            return when (mode) {
                // A new identity or a new card sends the full identity, card, bank and mobile
                // fields plus scene.
                BankCardBindMode.IDENTIFICATION, BankCardBindMode.BIND_NEW_CARD ->
                    mapOf("realname" to realName, "id_card" to ssn, "card_number" to cardNumber,
                            "bank_id" to bankId, "mobile" to mobile, "scene" to originatingScene)
                // For an existing card, card_id alone identifies it.
                BankCardBindMode.OLD_CARD_VERIFY, BankCardBindMode.BIND_CARD_AGAIN ->
                    mapOf("card_id" to cardId)
                // For an existing card with a changed mobile, the body sends card_id plus the new
                // mobile.
                BankCardBindMode.OLD_CARD_VERIFY_CHANGE_MOBILE, BankCardBindMode.BIND_CARD_AGAIN_CHANGE_MOBILE ->
                    mapOf("mobile" to mobile, "card_id" to cardId)
            }
        }
    }
}
