package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.topic.network.response.TopicPostListResponse
import http.NameValuePair

/** One page of the topic posts the user bookmarked, last bookmarked first. */
class BookmarkedTopicPostsRequest(
    page: Int,
    pageSize: Int
) : ApiRequest<TopicPostListResponse>(
    Method.GET,
    TopicUrls.socialTopicPostsUrl(),
    arrayOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize))
)
