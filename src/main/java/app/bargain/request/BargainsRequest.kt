/*
 * Requests a page of received bargains for a game, optionally narrowed by search text, filters,
 * sell order and steam id. On success it caches each nested bargain's creation time, and it can
 * skip the base class's response handling.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainsResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.bargains.Bargain
import http.NameValuePair
import api.BaseResponse

class BargainsRequest(gameId: String, pageSize: Int, pageNum: Int, search: String? = null, filters: Map<String, String?>? = null, sellOrderId: String? = null, val checkGlobalActions: Boolean = true, steamId: String? = null) : ApiRequest<BargainsResponse>(Method.GET, BargainApi.receivedBargainPath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("game", gameId))
    add(NameValuePair("page_size", pageSize))
    add(NameValuePair("page_num", pageNum))
    /**
     * Null or empty search text adds no parameter.
     */
    if (search != null && search.isNotEmpty()) {
        add(NameValuePair("search", search))
    }
    filters?.forEach { (k, v) ->
        if (v != null) {
            add(NameValuePair(k, v))
        }
    }
    sellOrderId?.let { add(NameValuePair("sell_order_id", it)) }
    steamId?.let { add(NameValuePair("steamid", it)) }
}.toTypedArray(), steamId = steamId) {
    override fun onDataReceived(data: BargainsResponse) {
        data.data.items.forEach {
            it.bargains.forEach {
                // Creation seconds are stored as milliseconds under the request start time and
                // bargain id.
                Bargain.createdAtCache.put(startTimeMillis, it.id, it.createdAtSeconds * 1000L)
            }
        }
        super.onDataReceived(data)
    }

    override fun shouldHandleResponse(response: BaseResponse): Boolean {
        // When checkGlobalActions is false, this always returns false and the base check never
        // runs.
        return if (checkGlobalActions) super.shouldHandleResponse(response) else false
    }
}
