/*
 * Sends a POST to the zhima verify URL whose body is the caller's query parameters, encoded by
 * FormEncoder.encode and sent as bytes.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.AlipayIdentificationNotifyResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class AlipayIdentificationNotifyRequest(queryParams: Map<String, String>) : ApiRequest<AlipayIdentificationNotifyResponse>(Method.POST, AssetApiUrls.zhimaVerifyUrl(),
        postBody = FormEncoder.encode(queryParams).toByteArray()
)
