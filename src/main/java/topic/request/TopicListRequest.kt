package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.topic.network.response.TopicListResponse
import http.NameValuePair

/**
 * One page of the topics of [game] (the current game when null), narrowed to [searchText] or to the
 * single topic [topicId] when given.
 */
class TopicListRequest(
    game: String? = null,
    page: Int,
    pageSize: Int,
    searchText: String? = null,
    topicId: String? = null
) : ApiRequest<TopicListResponse>(
    Method.GET,
    TopicUrls.topicUrl(),
    listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        game?.let { NameValuePair("game", it) },
        searchText?.let { NameValuePair("search", it) },
        topicId?.let { NameValuePair("topic_id", it) }
    ).toTypedArray()
)
