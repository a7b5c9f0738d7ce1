package requests

import account.topic.api.TopicUrls
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.topic.network.response.TopicPostListResponse
import http.NameValuePair

/**
 * One page ([startPage], of [pageSize]) of the topic posts the user viewed in the current game,
 * narrowed to [searchText] (sent even when blank, as the articles tab does).
 */
class BrowseHistoryTopicPostsRequest(startPage: Int, pageSize: Int, searchText: String) : GameApiRequest<TopicPostListResponse>(
    Method.GET,
    url = TopicUrls.browseLogTopicUrl(),
    params = arrayOf(NameValuePair("page_num", startPage), NameValuePair("page_size", pageSize), NameValuePair("search", searchText))
)
