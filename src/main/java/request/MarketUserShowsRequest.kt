package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.usershow.network.response.BrowsedUserShowsResponse
import http.NameValuePair

/** One page ([startPage], of [pageSize]) of the user shows the user viewed in the game [gameId], narrowed to [search]. */
class MarketUserShowsRequest(startPage: Int, pageSize: Int, gameId: String, search: String = "") : ApiRequest<BrowsedUserShowsResponse>(
    Method.GET,
    ApiEndpoints.browseLogUserShow(),
    arrayOf(
        NameValuePair("game", gameId),
        NameValuePair("page_num", startPage),
        NameValuePair("page_size", pageSize),
        NameValuePair("search", search)
    )
)
