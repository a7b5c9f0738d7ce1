/*
 * Fetches the Steam trade list by GET with no parameters or body. Unlike BotTradesRequest it names
 * no trade ids, and every response skips global handling.
 */
package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.TradesResponse

class TradesRequest : ApiRequest<TradesResponse>(
    method = Method.GET,
    endPoint = ApiEndpoints.steamTrade()
) {
    override fun shouldHandleGlobally(response: BaseResponse): Boolean = false
}
