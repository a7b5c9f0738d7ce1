/*
 * Changes remarks on Steam assets by POSTing a form body with the app id and a list of assets, and
 * scales its timeout with the number of assets.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.model.RemarkAssetInfo
import com.netease.buff.market.network.response.RemarkEditResponse

class RemarkEditRequest(appId: String, remarkAssetInfo: List<RemarkAssetInfo>) : ApiRequest<RemarkEditResponse>(Method.POST, ApiEndpoints.steamAssetRemarkChange(), body = RemarkEditRequest.encodeBody(appId, remarkAssetInfo)) {

    companion object {
        fun encodeBody(appId: String, remarkAssetInfo: List<RemarkAssetInfo>) = FormEncoder.encode(mapOf("appid" to appId, "assets" to remarkAssetInfo.map {
            // An asset with a null remark sends only its assetid, so remark is left out rather
            // than sent as null.
            if (it.remark != null) {
                mapOf("assetid" to it.assetId, "remark" to it.remark)
            } else {
                mapOf("assetid" to it.assetId)
            }
        })).toByteArray()
    }

    /**
     * For example, 10 assets give 15000 + 500 × 10 = 20000 ms.
     */
    init {
        // 超时时间的单位为毫秒
        retryPolicy = TimeoutRetryPolicy(15000 + 500 * remarkAssetInfo.size)
    }

}
