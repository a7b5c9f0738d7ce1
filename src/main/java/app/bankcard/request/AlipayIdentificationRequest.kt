/*
 * Starts zhima certification by POSTing the given name and ssn to the cert URL, form-encoded under
 * the keys realname and id_card.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.AlipayIdentificationResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class AlipayIdentificationRequest(name: String, ssn: String) : ApiRequest<AlipayIdentificationResponse>(Method.POST, AssetApiUrls.zhimaCertUrl(),
        postBody = FormEncoder.encode(mapOf("realname" to name, "id_card" to ssn)).toByteArray()
)
