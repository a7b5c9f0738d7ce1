/*
 * Sends the v3 bind verify POST with card_id and epay_card_id form-encoded in the body. A null
 * epayCardId is put into the map as it is.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.NeteasePayBindCardCallbackResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class NeteasePayBindCardCallbackRequest(cardId: String, epayCardId: String?) : ApiRequest<NeteasePayBindCardCallbackResponse>(Method.POST,
        AssetApiUrls.bindCardVerifyV3Url(),
        postBody = FormEncoder.encode(mapOf("card_id" to cardId, "epay_card_id" to epayCardId)).toByteArray()
)
