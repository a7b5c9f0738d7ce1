/*
 * Models one page of the replies to a comment as it is read from JSON, and works out the paging
 * state from the page's counters. The outer class builds pageInfo and hasMore from the counters
 * held in Data. Data holds the replies, the parent comment and maps keyed by id that the replies
 * refer to. It also offers read-only aliases for those fields and a users index that is rebuilt on
 * each read.
 */
package com.netease.buff.comment_reply.network.response

import app.paging.PageInfo
import api.BaseResponse
import com.netease.buff.comment_reply.model.Comment
import com.netease.buff.comment_reply.model.CommentRelatedRatingInfo
import com.netease.buff.comment_reply.model.Reply
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.model.CommentSupportTeamInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One page of the replies to a comment, with the comment itself and the goods, orders, ratings and
 * support teams its replies refer to.
 */
data class RepliesResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /**
     * Rebuilt on every read from the counters in Data, so later writes to those var fields show up
     * here. hasMore compares the same counters: page 2 of 3 gives true, page 3 of 3 gives false,
     * and the defaults (page 1 of 0) give false.
     */
    val pageInfo: PageInfo
        get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /** Whether a page follows this one. */
    val hasMore: Boolean
        get() = data.pageNum < data.totalPage

    /**
     * Every collection except items has an empty default, and the flags default to false, so a
     * response without those keys still yields a usable Data.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "items") val items: List<Reply>,
        @Json(name = "comment") val comment: Comment,
        @Json(name = "comment_state") val commentState: Boolean = false,
        @Json(name = "goods_infos") val goodsInfos: MutableMap<String, Goods> = mutableMapOf(),
        @Json(name = "sell_orders_info") val sellOrdersInfo: MutableMap<String, SellOrder> = mutableMapOf(),
        @Json(name = "auction_sell_orders_info") val auctionOrderInfos: MutableMap<String, SellOrder> = mutableMapOf(),
        @Json(name = "comment_target_author_id") val originPosterId: String? = null,
        @Json(name = "rating_info") val userRatings: Map<String, Int> = emptyMap(),
        @Json(name = "support_team_info") val supportTeamInfo: Map<String, CommentSupportTeamInfo> = emptyMap(),
        @Json(name = "comment_related_rating_info") val commentRelatedRatingInfo: Map<String, CommentRelatedRatingInfo> = emptyMap()
    ) {
        /**
         * The paging counters are vars in the class body rather than constructor parameters, each
         * with its own default: pageNum starts at 1 and the other three at 0.
         */
        @Json(name = "page_num") var pageNum: Int = 1
        @Json(name = "page_size") var pageSize: Int = 0
        @Json(name = "total_count") var totalCount: Int = 0
        @Json(name = "total_page") var totalPage: Int = 0

        /**
         * These aliases return the same objects as the fields above. The mutable order maps are
         * exposed only through the read-only Map type.
         */
        val replies: List<Reply> get() = items
        val ratings: Map<String, Int> get() = userRatings
        val ratingInfos: Map<String, CommentRelatedRatingInfo> get() = commentRelatedRatingInfo
        val supportTeamInfos: Map<String, CommentSupportTeamInfo> get() = supportTeamInfo
        val sellOrders: Map<String, SellOrder> get() = sellOrdersInfo
        val auctionOrders: Map<String, SellOrder> get() = auctionOrderInfos

        /** The users that appear on this page (the comment's author, reply authors and replied-to users), by id. */
        val users: Map<String, BasicUser>
            get() = (listOf(comment.author) + items.flatMap { listOfNotNull(it.author, it.toUser) }).associateBy { it.id }
    }
}
