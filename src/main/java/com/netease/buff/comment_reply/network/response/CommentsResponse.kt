/*
 * Models a paged comment-list response: CommentsResponse wraps one Data object and exposes its
 * items and page info through the Pageable interface. Data holds the comments and side maps of
 * goods, sell orders, ratings and team info. It also holds paging counters that default to a
 * single page. The whole response is valid exactly when the item list check in Data passes.
 */
package com.netease.buff.comment_reply.network.response

import com.netease.buff.comment_reply.model.Comment
import com.netease.buff.comment_reply.model.CommentRelatedRatingInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.model.CommentSupportTeamInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.paging.PageInfo
import v7.BaseModel
import api.BaseResponse
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
data class CommentsResponse(@Json(name = "data") val data: Data) : BaseResponse(), UniqueIdentifiable, PageInfo.Pageable<Comment> {

    /**
     * Both items here and comments in Data return the same list, read from the JSON items key.
     */
    override val items: List<Comment>
        get() = data.items

    override val pageInfo: PageInfo
        get() = data.pageInfo()

    /** Whether a page follows this one. */
    val hasMore: Boolean
        get() = data.pageNum < data.totalPage

    /**
     * Each map defaults to empty when its key is absent, while items, order and comment_state have
     * no default and so must come from the JSON.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "items") val items: List<Comment>,
        @Json(name = "replies") val totalCommentCount: Long = 0,
        @Json(name = "order") val order: String,
        @Json(name = "comment_state") val commentState: Boolean,
        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods> = mutableMapOf(),
        @Json(name = "sell_orders_info") val sellOrdersInfo: Map<String, SellOrder> = mutableMapOf(),
        @Json(name = "auction_sell_orders_info") val auctionOrderInfos: Map<String, SellOrder> = mutableMapOf(),
        @Json(name = "comment_target_author_id") val originPosterId: String? = null,
        @Json(name = "rating_info") val userRatings: Map<String, Int> = emptyMap(),
        @Json(name = "support_team_info") val supportTeamInfo: Map<String, CommentSupportTeamInfo> = emptyMap(),
        @Json(name = "comment_related_rating_info") val commentRelatedRatingInfo: Map<String, CommentRelatedRatingInfo> = emptyMap()
    ) : BaseModel(), UniqueIdentifiable {
        /**
         * These three counters sit outside the constructor, so they start at these defaults and
         * feed both hasMore and pageInfo. With the defaults, pageNum 1 and totalPage 1, hasMore is
         * false; page 2 of 3 gives true.
         */
        @Json(name = "page_num") var pageNum: Int = 1
        @Json(name = "total_page") var totalPage: Int = 1
        @Json(name = "total_count") var totalCount: Int = 0

        val comments: List<Comment> get() = items

        /** The order the server listed the comments in (a [comment.CommentsRequest.SortOrder] value). */
        val sortKey: String get() = order

        fun pageInfo(): PageInfo = PageInfo(totalCount, pageNum, totalPage)

        // Valid only when items passes the list check.
        override fun isValid(): Boolean {
            return FieldValidator.validateList("items", items)
        }
    }

    /**
     * This delegates to Data, so the response counts as valid exactly when its item list passes.
     */
    override fun isValid(): Boolean {
        return data.isValid()
    }
}
