package com.netease.buff.topic.network.response

import api.BaseResponse
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.topic.model.Topic
import com.netease.buff.topic.model.TopicPost
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The answer to publishing or editing a topic post: the post as saved, with the topics, goods, users
 * and orders it refers to.
 */
@JsonClass(generateAdapter = true)
class TopicPostPublishResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /** The saved post; null when the answer carries none. */
    val post: TopicPost? get() = data.items.firstOrNull()

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "social_topic_infos") val topicInfo: MutableMap<String, Topic> = mutableMapOf(),
        @Json(name = "items") val items: List<TopicPost>,
        @Json(name = "goods_infos") val goodsInfos: MutableMap<String, Goods> = mutableMapOf(),
        @Json(name = "user_infos") val userInfos: MutableMap<String, BasicUser> = mutableMapOf(),
        @Json(name = "sell_orders_info") val sellOrderInfos: MutableMap<String, SellOrder> = mutableMapOf(),
        @Json(name = "auction_sell_orders_info") val auctionOrderInfos: MutableMap<String, SellOrder> = mutableMapOf()
    ) {
        val sellOrders: Map<String, SellOrder> get() = sellOrderInfos
        val auctionInfos: Map<String, SellOrder> get() = auctionOrderInfos
    }
}
