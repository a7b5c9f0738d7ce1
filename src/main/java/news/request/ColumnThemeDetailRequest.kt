/*
 * Builds a paged GET for one topic's details. The id goes into the URL path, and the game, page
 * number and page size are sent as query parameters.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.news.network.response.ColumnThemeDetailResponse
import http.NameValuePair

class ColumnThemeDetailRequest(id: String, game: String, page: Int, pageSize: Int) : ApiRequest<ColumnThemeDetailResponse>(Method.GET, url = NewsUrls.topicV2Url(id), params = arrayOf(
        NameValuePair("game", game), NameValuePair("page_num", page), NameValuePair("page_size", pageSize)
)
)
