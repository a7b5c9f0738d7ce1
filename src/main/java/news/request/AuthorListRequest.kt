/*
 * Builds a paged GET for the author list, sending the page number and page size as "page_num" and
 * "page_size" query parameters.
 */
package news.request

import app.news.NewsUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.news.network.response.AuthorListResponse
import http.NameValuePair

internal class AuthorListRequest(page: Int, pageSize: Int) : GameApiRequest<AuthorListResponse>(
        Method.GET,
        url = NewsUrls.authorUrl(),
        params = arrayOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize))
)
