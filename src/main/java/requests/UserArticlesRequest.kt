package requests

import app.news.NewsUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderResponse
import http.NameValuePair

/** One page of the articles written by [userId]. */
class UserArticlesRequest(startPage: Int, pageSize: Int, userId: String) : ApiRequest<DiscoveryFinderResponse>(
    Method.GET, url = NewsUrls.authorUrl(),
    params = arrayOf(NameValuePair("page_num", startPage), NameValuePair("page_size", pageSize), NameValuePair("user_id", userId))
)
