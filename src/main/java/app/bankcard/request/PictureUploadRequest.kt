/*
 * Uploads picture references for manual certification with a POST whose body is a one-key map,
 * pictures, serialized by a Moshi Map adapter.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class PictureUploadRequest(pictures: List<String>) : ApiRequest<BasicJsonResponse>(Method.POST,
        AssetApiUrls.manualCertUrl(),
        postBody = buildBody(pictures)
) {

    companion object {
        // The body is sent as JSON rather than form-encoded
        private fun buildBody(pictures: List<String>): ByteArray {
            // The identity transform only joins the entries, so ["a","b"] becomes "a,b".
            val list = pictures.joinToString(",") { it }
            // An empty list joins to "", which isBlank catches, so pictures is sent as null and
            // not as an empty string.
            val params = mapOf("pictures" to (if (list.isBlank()) null else list))
            return FormEncoder.json().moshi().adapter(Map::class.java).toJson(params).toByteArray()
        }
    }
}
