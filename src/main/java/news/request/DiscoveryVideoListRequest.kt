/*
 * Builds a paged, sorted GET for the video list, and the request is marked cacheable.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.news.network.response.DiscoveryVideoListResponse
import http.NameValuePair

/**
 * Page, size and sort are always sent. A null game, searchText or userId drops that parameter
 * rather than sending it empty.
 */
internal class DiscoveryVideoListRequest(page: Int, pageSize: Int, sortBy: String, game: String?, userId: String?, searchText: String?) : ApiRequest<DiscoveryVideoListResponse>(Method.GET, url = NewsUrls.videosUrl(),
        params = (listOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize), NameValuePair("sort_by", sortBy))
                + listOfNotNull(game?.let { NameValuePair("game", it) }, searchText?.let { NameValuePair("search", it) }, userId?.let { NameValuePair("user_id", it) })).toTypedArray()) {

    init {
        isCacheable = true
    }

}
