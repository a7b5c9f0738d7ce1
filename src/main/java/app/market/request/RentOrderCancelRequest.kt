/*
 * POSTs game and rent_order_id as a form body to the rent buy-out endpoint, with an 8-second
 * timeout policy.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy

class RentOrderCancelRequest(game: String, rentOrderId: String) : ApiRequest<BasicJsonResponse>(Method.POST, ApiEndpoints.goodsRentBuyOut(),
        body = FormEncoder.encode(mapOf("game" to game, "rent_order_id" to rentOrderId)).toByteArray()) {
    init {
        /**
         * 时间单位为毫秒
         */
        retryPolicy = TimeoutRetryPolicy(8000)
    }
}
