package com.netease.buff.market.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Asks before [CancelOrdersRequest] whether cancelling these orders would hit the rate limit; the
 * server then answers with a warning the user may still confirm.
 */
class CancelOrdersPreCheckingRequest(sellOrderIds: List<String>, game: String, foldItems: List<Map<String, Any>>) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.sellOrderCancelCheckRateLimit(),
    data = FormEncoder.encode(mapOf("game" to game, "sell_orders" to sellOrderIds, "fold_items" to foldItems)).toByteArray()
)
