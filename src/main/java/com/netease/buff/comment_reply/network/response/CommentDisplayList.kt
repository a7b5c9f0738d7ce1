/*
 * Turns one page of a comments response into display objects when the page is constructed. The
 * init block maps each comment and its replies to displays, attaching orders, support-team info,
 * the origin poster id and rating details that it looks up by id in resp's side maps. items
 * exposes the result, while pageInfo and hasMore read straight from resp.
 */
package com.netease.buff.comment_reply.network.response

import api.BaseResponse
import app.cache.SupportTeamCache
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.SellOrder
import app.paging.PageInfo
import router.CommentRouter
import selling.LocalSellingType
import com.netease.buff.comment_reply.model.RatingSide

class CommentDisplayList(val resp: CommentsResponse, private val showRating: Boolean = false, private val isLeftTeam: Boolean = true) : BaseResponse(), PageInfo.Pageable<CommentDisplay> {

    override val items: List<CommentDisplay>
        get() = displays
    override val pageInfo: PageInfo
        get() = resp.pageInfo
    val hasMore: Boolean
        get() = resp.hasMore

    /**
     * Must stay above the init block, since property initializers and init blocks run in source
     * order and init fills this list; items hands out this same list rather than a copy.
     */
    private val displays = mutableListOf<CommentDisplay>()

    init {
        val userRatings = resp.data.userRatings
        val relatedRatingInfos = resp.data.commentRelatedRatingInfo
        displays.clear()
        val commentDisplays = resp.data.comments.map { comment ->
            val display = comment.toDisplay()
            val sellOrders = mutableListOf<SellOrder>()
            // Auction orders go in before sell orders, and ids missing from the info map are
            // skipped. Each SellOrder taken from the map is changed in place, so every display
            // that cites the same id shares one object.
            display.comment.auctionOrderIds?.forEach { orderId ->
                resp.data.auctionOrderInfos[orderId]?.let { sellOrder ->
                    sellOrder.goods = resp.data.goodsInfos[sellOrder.goodsId]
                    sellOrder.sellingType = LocalSellingType.AUCTION
                    sellOrders.add(sellOrder)
                }
            }
            display.comment.sellOrderIds?.forEach { orderId ->
                resp.data.sellOrdersInfo[orderId]?.let { sellOrder ->
                    sellOrder.goods = resp.data.goodsInfos[sellOrder.goodsId]
                    sellOrder.sellingType = LocalSellingType.SELL
                    sellOrders.add(sellOrder)
                }
            }
            val supportTeamCache = resp.data.supportTeamInfo[comment.author.id]
            display.supportTeamInfo = supportTeamCache
            // Support-team info reaches SupportTeamCache, under the comment id, only when the
            // author matches the user stored in PersistentConfig and info for that author exists.
            if (comment.author.id == PersistentConfig.user?.id && supportTeamCache != null) {
                SupportTeamCache.saveSupportTeam(comment.id, supportTeamCache)
            }
            display.originPosterId = resp.data.originPosterId
            display.sellOrders = sellOrders
            // Replies take the parent comment's rating and id and build their own order list the
            // same way; a null replies list becomes an empty list.
            display.replies = comment.replies?.map { reply ->
                val replyDisplay = reply.toDisplay()
                replyDisplay.rating = comment.rating
                replyDisplay.commentId = comment.id
                replyDisplay.originPosterId = resp.data.originPosterId
                val replySellOrders = mutableListOf<SellOrder>()
                replyDisplay.reply.auctionOrderIds?.forEach { orderId ->
                    resp.data.auctionOrderInfos[orderId]?.let { sellOrder ->
                        sellOrder.goods = resp.data.goodsInfos[sellOrder.goodsId]
                        sellOrder.sellingType = LocalSellingType.AUCTION
                        replySellOrders.add(sellOrder)
                    }
                }
                replyDisplay.reply.sellOrderIds?.forEach { orderId ->
                    resp.data.sellOrdersInfo[orderId]?.let { sellOrder ->
                        sellOrder.goods = resp.data.goodsInfos[sellOrder.goodsId]
                        sellOrder.sellingType = LocalSellingType.SELL
                        replySellOrders.add(sellOrder)
                    }
                }
                replyDisplay.sellOrders = replySellOrders
                replyDisplay
            }?.toMutableList() ?: mutableListOf()
            val relatedRatingInfo = relatedRatingInfos[comment.ratingKey]
            val relatedRatingTeam = relatedRatingInfo?.side
            display.showRating = showRating || comment.rating == CommentRouter.TargetType.MATCH_RATING.value
            // The first source that has a value wins: related rating info for the comment's
            // ratingKey, then userRatings by author id, then 0. With no related info and the
            // author mapped to 4, userRating is 4.
            display.userRating = relatedRatingInfo?.rating ?: userRatings[comment.author.id] ?: 0
            // A side from the related rating info decides, with LEFT meaning true and any other
            // side false; without one, the constructor's isLeftTeam is used.
            display.leftTeam = if (relatedRatingTeam == null) {
                isLeftTeam
            } else {
                relatedRatingTeam == RatingSide.LEFT
            }
            display.relatedRatingInfo = relatedRatingInfo
            return@map display
        }
        displays.addAll(commentDisplays)
    }
}
