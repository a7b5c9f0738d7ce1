/*
 * Requests one page of received bargain history for a game, adding each filter entry as its own
 * query parameter.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainsReceivedHistoryResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BargainsReceivedHistoryRequest(game: String, pageNum: Int, pageSize: Int, filters: Map<String, String>, steamID: String?) : ApiRequest<BargainsReceivedHistoryResponse>(Method.GET, BargainApi.sellOrderBargainHistoryPath(), mutableListOf(
    NameValuePair("game", game),
    NameValuePair("page_num", pageNum),
    NameValuePair("page_size", pageSize)
).apply {
    filters.forEach { (k, v) -> add(NameValuePair(k, v)) }
    /**
     * A non-null steam id is added to the query and is also passed to the base request as steamId.
     */
    steamID?.let { add(NameValuePair("steamid", it)) }
}.toTypedArray(), steamId = steamID)
