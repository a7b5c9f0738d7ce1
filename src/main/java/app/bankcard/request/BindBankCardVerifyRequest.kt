/*
 * Confirms a binding made through bindCardUrl with a form-encoded POST that sends bindSessionId
 * under the key card_id, together with authcode.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BindBankCardVerifyResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class BindBankCardVerifyRequest(bindSessionId: String, authCode: String) : ApiRequest<BindBankCardVerifyResponse>(Method.POST,
        AssetApiUrls.bindCardVerifyUrl(),
        postBody = FormEncoder.encode(mapOf("card_id" to bindSessionId, "authcode" to authCode)).toByteArray()
)
