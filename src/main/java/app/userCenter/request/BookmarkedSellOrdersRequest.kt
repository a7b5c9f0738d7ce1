/*
 * Loads a page of bookmarked sell orders, then marks each returned order as bookmarked and
 * refreshes the stored sell-order bookmark total, but only for unfiltered requests.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.userCenter.network.response.BookmarkedSellOrdersResponse
import bookmark.SummaryLiveDataHub
import coroutine.launchCoroutine
import app.endpoints.ApiEndpoints
import http.NameValuePair
import kotlinx.coroutines.GlobalScope

class BookmarkedSellOrdersRequest(
    game: String,
    page: Int,
    pageSize: Int,
    search: String = "",
    filters: Map<String, String> = emptyMap()
) : ApiRequest<BookmarkedSellOrdersResponse>(
    Method.GET,
    ApiEndpoints.bookmarkSellOrder(),
    params = (arrayOf(
        NameValuePair("game", game),
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("search", search)
    ).asIterable() + filters.map { NameValuePair(it.key, it.value) }).toTypedArray()
) {

    init {
        setRetryPolicy(TimeoutRetryPolicy.defaultPolicy())
    }

    // The search text and filters are kept as fields because onValidAfterEnqueueSync needs them
    // after construction to decide whether the total is meaningful.
    private val searchKeyword: String = search
    private val filterParams: Map<String, String> = filters

    // Ids and the total are read on the calling thread, and the hub updates run later in a
    // GlobalScope coroutine.
    override fun onValidAfterEnqueueSync(data: BookmarkedSellOrdersResponse) {
        val idList = data.data.items.map { it.id }
        // The total only reflects all bookmarks when no search or filter is applied
        val totalCount = if (searchKeyword.isBlank() && filterParams.isEmpty()) {
            // For example, a search of ak with no filters yields null, so the stored count stays
            // unchanged while the listed ids are still marked.
            data.data.totalCount
        } else {
            null
        }

        GlobalScope.launchCoroutine {
            idList.forEach {
                SummaryLiveDataHub.sellOrderBookmarks().setBookmarked(it, true)
            }

            if (totalCount != null) {
                SummaryLiveDataHub.sellOrderBookmarks().updateCount(data.data.totalCount)
            }
        }

    }

}
