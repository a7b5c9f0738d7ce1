package finderrequest

import app.news.NewsUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderResponse
import http.NameValuePair

/** One page of the posts of kind [type] written by [userId]. */
class DiscoveryFinderRequest(startPage: Int, pageSize: Int, userId: String, type: String) : ApiRequest<DiscoveryFinderResponse>(
    Method.GET, url = NewsUrls.authorUrl(),
    params = arrayOf(
        NameValuePair("page_num", startPage), NameValuePair("page_size", pageSize),
        NameValuePair("user_id", userId), NameValuePair("type", type)
    )
)
