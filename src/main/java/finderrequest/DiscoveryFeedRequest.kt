package finderrequest

import app.news.NewsUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderResponse
import http.NameValuePair

/** One page of the discovery feed of the current game; a non-blank [searchText] narrows it to the rows that match. */
class DiscoveryFeedRequest(startPage: Int, pageSize: Int, searchText: String) : GameApiRequest<DiscoveryFinderResponse>(
    Method.GET, url = NewsUrls.finderUrl(),
    params = listOfNotNull(
        NameValuePair("page_num", startPage), NameValuePair("page_size", pageSize),
        searchText.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) }
    ).toTypedArray()
)
