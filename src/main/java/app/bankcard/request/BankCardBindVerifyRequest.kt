/*
 * Confirms a v2 card binding with a form-encoded POST that sends the card id under card_id and the
 * given code under authcode.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BankCardBindVerifyResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class BankCardBindVerifyRequest(cardId: String, authCode: String) : ApiRequest<BankCardBindVerifyResponse>(Method.POST,
        AssetApiUrls.bindCardVerifyV2Url(),
        postBody = FormEncoder.encode(mapOf("card_id" to cardId, "authcode" to authCode)).toByteArray()
)
