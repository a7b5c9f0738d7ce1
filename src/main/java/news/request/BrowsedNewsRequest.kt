/*
 * Builds a paged GET of the browse history, with a search string that is always sent, even when it
 * is blank. It retries on timeouts.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.news.network.response.BrowsedNewsResponse
import http.NameValuePair

internal class BrowsedNewsRequest(page: Int, pageSize: Int, private val search: String) : GameApiRequest<BrowsedNewsResponse>(Method.GET, url = NewsUrls.browseLogUrl(), params = arrayOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize), NameValuePair("search", search))) {

    init {
        // Installs the timeout retry policy at construction, before the request can be enqueued.
        setRetryPolicy(TimeoutRetryPolicy.create())
    }

}
