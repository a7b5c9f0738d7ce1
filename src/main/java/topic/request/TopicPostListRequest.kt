package topic.request

import account.topic.api.TopicUrls
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.topic.network.response.TopicPostListResponse
import http.NameValuePair

/** Topic posts with the infos they refer to: one post by id, or a page of the user's own posts. */
class TopicPostListRequest private constructor(url: String, params: List<NameValuePair>) :
    ApiRequest<TopicPostListResponse>(Method.GET, url, params.toTypedArray()) {

    /** The post [postId] alone. */
    constructor(postId: String) : this(TopicUrls.postDetailUrl(), listOf(NameValuePair("social_topic_post_id", postId)))

    /** One page of the user's own posts in review [state]. */
    constructor(page: Int, pageSize: Int, state: String) : this(
        TopicUrls.myTopicPostsUrl(),
        listOf(NameValuePair("page_num", page), NameValuePair("page_size", pageSize), NameValuePair("state", state))
    )
}
