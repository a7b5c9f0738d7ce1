/*
 * Asks for an Alipay agreement bind with a form-encoded POST whose only field is scene, which is
 * "1" when the caller leaves it out.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.AlipayWithholdBindResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class AlipayWithholdBindRequest(scene: String = "1") : ApiRequest<AlipayWithholdBindResponse>(Method.POST, AssetApiUrls.alipayAgreementBindUrl(),
        postBody = FormEncoder.encode(mapOf("scene" to scene)).toByteArray()
)
