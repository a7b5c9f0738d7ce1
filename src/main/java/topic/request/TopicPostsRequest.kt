package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.topic.network.response.TopicPostListResponse
import http.NameValuePair

/**
 * One page of the posts of topic [topicId] (of every topic when null), narrowed to [searchText]
 * when given.
 */
class TopicPostsRequest(
    topicId: String?,
    searchText: String?,
    page: Int,
    pageSize: Int
) : ApiRequest<TopicPostListResponse>(
    Method.GET,
    TopicUrls.postsUrl(),
    listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        topicId?.let { NameValuePair("social_topic_id", it) },
        searchText?.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) }
    ).toTypedArray()
)
