/*
 * Fetches a page of selling orders from an endpoint the caller supplies. The query is built from
 * game, paging, search and filters.
 */
package app.market.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import http.NameValuePair

/**
 * The endpoint path comes straight from the api argument rather than from ApiEndpoints. The same
 * query shape can therefore be sent to different paths.
 */
class SellingOrdersRequest2(game: String, page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, api: String) :
    ApiRequest<SellingOrdersResponse>(Method.GET, api, buildParams(game, page, pageSize, searchText, filters)) {

    companion object QueryParams {
        /**
         * Parameter order is game, page_num, the optional page_size and search, then the filters.
         * Blank search text is dropped.
         */
        fun buildParams(game: String, page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params += NameValuePair("game", game)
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
}
