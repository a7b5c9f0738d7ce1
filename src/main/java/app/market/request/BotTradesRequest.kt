/*
 * Looks up several trades at once. The given ids are joined with "," into one bot_trades query
 * value for the batch trade-info GET. As in TradesRequest, every response skips global handling.
 */
package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.TradesResponse
import http.NameValuePair
import extensions.join

class BotTradesRequest(tradeIds: List<String>) : ApiRequest<TradesResponse>(
    method = Method.GET,
    endPoint = ApiEndpoints.steamTradeBatchInfo(),
    params = listOf(NameValuePair("bot_trades", join(",", tradeIds))).toTypedArray()
) {
    override fun shouldHandleGlobally(response: BaseResponse): Boolean = false
}
