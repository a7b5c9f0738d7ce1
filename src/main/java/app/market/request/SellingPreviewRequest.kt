/*
 * Requests a preview of changing an on-sale order by POSTing game and sell_order_id as a form
 * body. It passes 15500 to TimeoutRetryPolicy, the largest explicit value given to that policy
 * among these requests.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.SellingPreviewResponse
import ui.dialog.FormEncoder

/**
 * 出售预览
 */
class SellingPreviewRequest(sellOrderId: String, game: String) : ApiRequest<SellingPreviewResponse>(
    method = Method.POST,
    endPoint = ApiEndpoints.bundleInventoryChangePreview(),
    bodyParams = FormEncoder.encode(mapOf(
        "game" to game,
        "sell_order_id" to sellOrderId
    )).toByteArray(Charsets.UTF_8)
) {
    init {
        this.retryPolicy = TimeoutRetryPolicy(15500)
    }
}
