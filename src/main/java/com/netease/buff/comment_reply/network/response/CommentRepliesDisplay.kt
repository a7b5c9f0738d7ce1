/*
 * Builds the screen model for a comment and its replies from a RepliesResponse. The init block
 * turns the comment and each reply into display objects and fills them in from the response's
 * lookup maps: users, support-team info and sell orders resolved by id. It then sets the rating
 * fields on the comment display. All of this work happens once, in init. The replies list is
 * exposed both as the pageable items and as display.replies, while page info and hasMore are read
 * straight from the response.
 */
package com.netease.buff.comment_reply.network.response

import app.cache.SupportTeamCache
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.SellOrder
import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.comment_reply.model.RatingSide
import router.CommentRouter
import selling.SellingType

class CommentRepliesDisplay(response: RepliesResponse): BaseResponse(), PageInfo.Pageable<ReplyDisplay> {
    val response: RepliesResponse
    val display: CommentDisplay
    /**
     * This same list instance is later assigned to display.replies, so the paging items and the
     * comment display share one list.
     */
    val replies = mutableListOf<ReplyDisplay>()

    override val items: List<ReplyDisplay>
        get() = replies

    override val pageInfo: PageInfo
        get() = response.pageInfo

    val hasMore: Boolean
        get() = response.hasMore

    init {
        this.response = response
        this.display = response.data.comment.toDisplay()
        val ratings = response.data.ratings
        // Rating info is looked up by the comment's uniqueId and may be null; it decides the
        // rating side and is preferred over the plain ratings map.
        val ratingInfo = response.data.ratingInfos[display.uniqueId]

        replies.clear()
        replies.addAll(response.data.replies.map { reply ->
            reply.toDisplay().also {
                // Each reply takes the target type and id of its parent comment rather than its
                // own.
                it.targetType = display.comment.targetType
                it.targetId = display.comment.targetId
                it.users = response.data.users

                val allOrders = mutableListOf<SellOrder>()

                it.supportTeamInfo = response.data.supportTeamInfos[reply.author.id]
                val allSupportTeam = response.data.supportTeamInfos[reply.author.id]
                it.supportTeamInfo = allSupportTeam
                // Only the current user's own support team is cached
                if (reply.author.id == PersistentConfig.user?.id && allSupportTeam != null) {
                    SupportTeamCache.saveSupportTeam(it.game, allSupportTeam)
                }

                // Auction orders are added before plain sell orders, each group in id order. Ids
                // with no entry in the order map are skipped. The order objects from the response
                // maps are changed in place, so goods may become null if the goods map lacks that
                // goodsId.
                it.reply.auctionOrderIds?.forEach { id ->
                    response.data.auctionOrders[id]?.let { order ->
                        order.goods = response.data.goodsInfos[order.goodsId]
                        order.sellingType = SellingType.AUCTION
                        allOrders.add(order)
                    }
                }
                it.reply.sellOrderIds?.forEach { id ->
                    response.data.sellOrders[id]?.let { order ->
                        order.goods = response.data.goodsInfos[order.goodsId]
                        order.sellingType = SellingType.SELL
                        allOrders.add(order)
                    }
                }

                it.sellOrders = allOrders
            }
        })

        // The top-level comment's orders are resolved the same way as each reply's, auction orders
        // first and then sell orders.
        val allOrders = mutableListOf<SellOrder>()

        display.supportTeamInfo = response.data.supportTeamInfos[display.comment.author.id]
        display.comment.auctionOrderIds?.forEach { id ->
            response.data.auctionOrders[id]?.let { order ->
                order.goods = response.data.goodsInfos[order.goodsId]
                order.sellingType = SellingType.AUCTION
                allOrders.add(order)
            }
        }
        display.comment.sellOrderIds?.forEach { id ->
            response.data.sellOrders[id]?.let { order ->
                order.goods = response.data.goodsInfos[order.goodsId]
                order.sellingType = SellingType.SELL
                allOrders.add(order)
            }
        }
        display.sellOrders = allOrders
        display.replies = replies
        display.users = response.data.users
        val allianceValue = ratingInfo?.side
        // Prefers the rating in ratingInfo and falls back to the ratings map keyed by the author's id. If
        // neither exists, the rating becomes 0.
        val selfRating = ratingInfo?.rating ?: ratings[display.comment.author.id]
        // The rating is shown only when the comment's target type equals the MATCH_RATING value.
        display.showRating = response.data.comment.targetType == CommentRouter.TargetType.MATCH_RATING.value
        display.userRating = selfRating ?: 0
        // With no rating info or a null side, leftTeam is true; only a non-null side other than
        // LEFT makes it false.
        display.leftTeam = allianceValue == null || allianceValue == RatingSide.LEFT
        display.relatedRatingInfo = ratingInfo
    }
}
