/*
 * Starts a v3 card binding with a POST whose body holds only the fields the caller supplied. The
 * companion's buildBody builds that body before the superclass is constructed.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.NeteasePayBindCardResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class NeteasePayBindCardRequest(realName: String?, idCard: String?, amount: String?,
                                scene: String?, descriptionUrl: String?) : ApiRequest<NeteasePayBindCardResponse>(Method.POST,
        AssetApiUrls.bindCardV3Url(),
        postBody = buildBody(realName, idCard, amount, scene, descriptionUrl)
) {

    companion object {
        // Returns null when no field is given, so no body is sent
        fun buildBody(realName: String?, idCard: String?, amount: String?, scene: String?, descriptionUrl: String?): ByteArray? {
            // Each non-null argument adds one key and only null is skipped, so an empty string
            // still adds an entry; for example, realName = "" still puts realname.
            return mutableMapOf<String, String>().apply {
                realName?.let {
                    put("realname", it)
                }
                idCard?.let {
                    put("id_card", it)
                }
                amount?.let {
                    put("amount", it)
                }
                scene?.let {
                    put("scene", it)
                }
                descriptionUrl?.let {
                    put("description_url", it)
                }
            }.let {
                // For example, all five arguments null gives an empty map and a null body. Only
                // amount = "5" gives a one-entry map, which is then encoded.
                if (it.isEmpty()) null else FormEncoder.encode(it).toByteArray()
            }
        }
    }
}
