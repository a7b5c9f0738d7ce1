/*
 * Builds a GET request for one page of bookmarked goods. Game, page number, page size and search
 * go first, and an empty search is still included. Each filter entry follows as its own parameter,
 * so a filter sharing one of those names is added a second time.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.bookmark.network.response.BookmarkedGoodsResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import http.NameValuePair

/**
 * One page ([page], [pageSize]) of the goods of [game] that the user bookmarked, matching [search]
 * and [filters].
 */
class BookmarkedGoodsRequest(
    game: String,
    page: Int,
    pageSize: Int,
    search: String = "",
    filters: Map<String, String> = emptyMap()
) : ApiRequest<BookmarkedGoodsResponse>(
    Method.GET,
    ApiEndpoints.bookmarkGoods(),
    params = (arrayOf(
        NameValuePair("game", game),
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("search", search)
    ).asIterable() + filters.map { NameValuePair(it.key, it.value) }).toTypedArray()
) {

    // Sets TimeoutRetryPolicy's default policy when the request is constructed.
    init {
        setRetryPolicy(TimeoutRetryPolicy.defaultPolicy())
    }
}
