/*
 * GET request to filterOptionList that sends origin.value and game as its only parameters.
 */
package request

import app.endpoints.ApiEndpoints
import app.market.filterconfig.FilterOrigin
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.search.network.response.FilterOptionResponse
import http.NameValuePair

class FilterOptionRequest(origin: FilterOrigin, game: String) : ApiRequest<FilterOptionResponse>(
    Method.GET,
    ApiEndpoints.filterOptionList(),
    arrayOf(
        NameValuePair("origin", origin.value),
        NameValuePair("game", game)
    )
)
