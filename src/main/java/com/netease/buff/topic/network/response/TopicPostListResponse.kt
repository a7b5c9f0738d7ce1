/*
 * Adapts one decoded page of topic posts to the paging interface and carries the lookup maps for
 * those posts alongside them in the same data object. The paging code reads only the items and the
 * page counters from the wrapper; a caller that needs the related topics, goods, users or orders
 * reads the maps from data directly.
 */
package com.netease.buff.topic.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.topic.model.Topic
import com.netease.buff.topic.model.TopicPost
import com.squareup.moshi.Json

/**
 * One page of topic posts, with the topics, goods, authors and sell orders they refer to, keyed by
 * id (see [com.netease.buff.topic.model.BuffTopicPost.bindAll]).
 */
data class TopicPostListResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<TopicPost> {

    override val items: List<TopicPost> get() = data.items

    /**
     * PageInfo is given the total count first, then the page number, then the page total, in that
     * order.
     */
    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /** True while pages after this one remain. */
    fun hasNextPage(): Boolean = data.pageNum < data.totalPage

    /**
     * Every field has a default, so an answer without any of them decodes as page 1 of 1, with no
     * posts and empty lookup maps.
     */
    data class Data(
        @Json(name = "items") val items: List<TopicPost> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "social_topic_infos") val topicInfos: Map<String, Topic> = emptyMap(),
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = emptyMap(),
        @Json(name = "user_infos") val userInfos: Map<String, BasicUser> = emptyMap(),
        @Json(name = "sell_orders_info") val sellOrderInfos: Map<String, SellOrder> = emptyMap(),
        @Json(name = "auction_sell_orders_info") val auctionOrderInfos: Map<String, SellOrder> = emptyMap()
    )
}
