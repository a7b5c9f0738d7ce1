/*
 * Fetches a page of market goods through a game-scoped GET, and the response is cacheable for two
 * seconds. The cache age is given in milliseconds by cacheMaxAgeMillis, and parseNetworkResponse
 * converts it to whole seconds before handing the response to ApiRequest.parse.
 */
package app.market.request

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.netease.buff.core.network.ApiRequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsResponse
import http.NameValuePair

class CachedMarketGoodsRequest(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>,
                               gameId: String?) :
    GameApiRequest<MarketGoodsResponse>(Method.GET, ApiEndpoints.goods(), buildParams(page, pageSize, searchText, filters), null, null, gameId) {

    companion object QueryParams {
        /**
         * Public, so other code can build the same query. Blank search text is dropped, and
         * filters are appended after the fixed keys.
         */
        fun buildParams(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params += NameValuePair("page_num", page)
            if (pageSize != null) {
                params += NameValuePair("page_size", pageSize.toString())
            }
            if (searchText != null && !searchText.isBlank()) {
                params += NameValuePair("search", searchText)
            }
            for ((key, value) in filters) {
                params += NameValuePair(key, value)
            }
            return params.toTypedArray()
        }
    }

    /**
     * 2 * 1000 = 2000 ms, read back through the cacheMaxAgeMillis override.
     */
    val cacheTimeoutMillis = 2 * 1000L

    override fun parseNetworkResponse(response: NetworkResponse): Response<MarketGoodsResponse> {
        // Integer division gives 2000 / 1000 = 2 seconds. Any age below 1000 ms would become 0.
        return super.parseNetworkResponse(ApiRequest.parse(response, (cacheMaxAgeMillis / 1000L).toInt()))
    }

    init {
        // Caching is turned on in the initializer, after the superclass has been constructed.
        isCacheable = true
    }

    override val cacheMaxAgeMillis: Long get() {
        return cacheTimeoutMillis
    }
}
