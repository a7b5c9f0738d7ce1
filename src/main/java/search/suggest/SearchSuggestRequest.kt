/*
 * Builds a GET request to the search-suggest endpoint with the game and search text as "game" and
 * "text" parameters, typed to SearchSuggestResponse.
 */
package search.suggest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.text_search.model.SearchSuggestResponse
import http.NameValuePair

class SearchSuggestRequest(game: String, searchText: String) :
    ApiRequest<SearchSuggestResponse>(
        Method.GET,
        ApiEndpoints.searchSuggest(),
        arrayOf(NameValuePair("game", game), NameValuePair("text", searchText))
    )
