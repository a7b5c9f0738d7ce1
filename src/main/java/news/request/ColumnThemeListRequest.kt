/*
 * Builds a paged GET for the topic list, sending "page_num" and "page_size" as query parameters on
 * the shared topic URL.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.news.network.response.ColumnThemeListResponse
import http.NameValuePair

internal class ColumnThemeListRequest(page: Int, pageSize: Int) : GameApiRequest<ColumnThemeListResponse>(
        Method.GET,
        url = NewsUrls.topicUrl(),
        params = arrayOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize))
)
