/*
 * Fetches a page of the full market goods list through a game-scoped GET. The constructor
 * arguments are kept as public properties, and cacheMaxAgeMillis reports a one-hour age.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsResponse
import http.NameValuePair

/**
 * pageSize defaults to 60. Passing null explicitly leaves page_size out of the query altogether.
 */
class MarketGoodsListRequest(val page: Int, val pageSize: Int? = 60, val searchText: String? = null, val filters: Map<String, String> = mapOf(),
                             val gameId: String? = null) :
    GameApiRequest<MarketGoodsResponse>(Method.GET, ApiEndpoints.goodsAll(), buildParams(page, pageSize, searchText, filters), null, null, gameId) {

    companion object QueryParams {
        fun buildParams(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>): Array<NameValuePair> {
            val params = ArrayList<NameValuePair>()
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
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
     */
    val cacheTimeoutMillis = 60 * 60 * 1000L

    override val cacheMaxAgeMillis: Long get() {
        return cacheTimeoutMillis
    }
}
