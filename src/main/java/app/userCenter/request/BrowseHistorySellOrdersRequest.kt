/*
 * Loads a page of browse-history sell orders for one game, appending the search text and filter
 * entries as query parameters.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.userCenter.network.response.BrowseHistorySellOrdersResponse
import app.endpoints.ApiEndpoints
import http.NameValuePair

class BrowseHistorySellOrdersRequest(
    game: String,
    page: Int,
    pageSize: Int,
    search: String,
    filters: Map<String, String>
) : ApiRequest<BrowseHistorySellOrdersResponse>(
    Method.GET,
    ApiEndpoints.browseLogSellOrder(),
    params = (arrayOf(
        NameValuePair("game", game),
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("search", search)
    ).asIterable() + filters.map { NameValuePair(it.key, it.value) }).toTypedArray()
) {

    // Uses the default TimeoutRetryPolicy.
    init {
        setRetryPolicy(TimeoutRetryPolicy.defaultPolicy())
    }

    // The search text and filters stay readable as public properties, so code holding the request
    // can tell which query produced its response.
    val searchKeyword: String = search
    val filterParams: Map<String, String> = filters

}
