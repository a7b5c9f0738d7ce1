package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiItemsResponse
import http.NameValuePair

/**
 * One page of the Dota 2 wiki's items matching [searchText], narrowed by [filters].
 */
class Dota2WikiSearchRequest(page: Int, pageSize: Int, searchText: String?, filters: Map<String, String>) : ApiRequest<Dota2WikiItemsResponse>(
    Method.GET,
    ApiEndpoints.dota2WikiSearch(),
    (listOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize))
        + listOfNotNull(searchText?.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) })
        + filters.map { (k, v) -> NameValuePair(k, v) }).toTypedArray()
)
