/*
 * Adapts one decoded page of topics to the paging interface: the items and the page counters both
 * come from the nested page.
 */
package com.netease.buff.topic.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.topic.model.Topic
import com.squareup.moshi.Json

/** One page of the topics of a game. */
data class TopicListResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<Topic> {

    val page: Page get() = data

    override val items: List<Topic> get() = data.list

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /**
     * Every field has a default, so an answer missing any of them decodes as page 1 of 1 with a
     * count of 0 and an empty list.
     */
    data class Page(
        @Json(name = "items") val list: MutableList<Topic> = mutableListOf(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0
    ) {
        val items: List<Topic> get() = list
    }
}
