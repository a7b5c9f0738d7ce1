/*
 * Wraps a TopicPostListResponse as a pageable result: posts are converted once from
 * response.data.items at construction, and items, pageInfo and hasNextPage all defer to it.
 */
package com.netease.buff.topic.network.response

import com.netease.buff.topic.model.BuffTopicPost
import api.BaseResponse
import app.paging.PageInfo

public class TopicPostListPage(public val response: TopicPostListResponse) : BaseResponse(),
    PageInfo.Pageable<BuffTopicPost> {
    public val posts: List<BuffTopicPost> =
        response.data.items.map { it.toBuffTopicPost() }

    override val items: List<BuffTopicPost> get() {
        return posts
    }

    override val pageInfo: PageInfo get() {
        return response.pageInfo
    }

    fun hasNextPage(): Boolean {
        return response.hasNextPage()
    }
}
