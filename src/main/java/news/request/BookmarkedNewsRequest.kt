/*
 * Fetches one page of bookmarked news for a game, with optional search text and any number of
 * extra filter parameters, and retries on timeouts. After a valid response, it pushes the result
 * into the shared article bookmark state. Every returned item is marked as bookmarked, and the
 * total count is updated only when the listing was unfiltered.
 */
package news.request

import app.news.NewsUrls
import bookmark.SummaryLiveDataHub
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.bookmark.network.response.BookmarkedNewsResponse
import utils.launchJob
import http.NameValuePair
import kotlinx.coroutines.GlobalScope

internal class BookmarkedNewsRequest(game: String, page: Int, pageSize: Int, private val search: String, private val filters: Map<String, String>) : ApiRequest<BookmarkedNewsResponse>(Method.GET, url = NewsUrls.bookmarkUrl(), params = (listOf(NameValuePair("game", game), NameValuePair("page_num", page), NameValuePair("page_size", pageSize), NameValuePair("search", search)) + filters.map { NameValuePair(it.key, it.value) }).toTypedArray()) {

    init {
        // Installs the timeout retry policy at construction, before the request can be enqueued.
        setRetryPolicy(TimeoutRetryPolicy.create())
    }

    // Example: with search "ak", totalCount is null, so only the returned ids are marked and the
    // stored count stays unchanged.
    override fun onValidAfterEnqueueSync(data: BookmarkedNewsResponse) {
        val ids = data.data.items.map { it.news.id }
        // Only an unfiltered listing tells the full bookmark count
        val totalCount = if (search.isNotBlank() || filters.isNotEmpty()) null else data.data.totalCount
        // This runs in GlobalScope, so the updates are not tied to any lifecycle and may finish
        // after this method returns.
        GlobalScope.launchJob {
            ids.forEach {
                SummaryLiveDataHub.articleBookmarks().setBookmarked(it, true)
            }
            totalCount?.let {
                SummaryLiveDataHub.articleBookmarks().updateCount(it)
            }
        }
    }
}
