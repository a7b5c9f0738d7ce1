package com.netease.buff.comment_reply.model

import app.common.ui.CommentStore
import com.netease.buff.comment_reply.network.response.AddCommentResponse
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json
import comment.AddCommentRequest
import selling.LocalSellingType

/**
 * The draft of a comment on item [targetId] of kind [targetType]. A comment on a player rating names
 * the rating ([ratingId]) and carries the stars given ([ratingInfo]). The comment screen hands it
 * back and forth as JSON, so a draft survives closing the screen.
 */
data class CommentEditor(
    @Json(name = "content") override var content: String,
    @Json(name = "pictures") override var pictures: List<CommentPicture> = emptyList(),
    @Json(name = "allow_add_sell_order") override val allowAddSellOrder: Boolean = false,
    @Json(name = "sell_orders") override var sellOrders: List<SellOrder> = emptyList(),
    @Json(name = "target_type") val targetType: String,
    @Json(name = "target_id") val targetId: String,
    @Json(name = "origin_poster_id") val originPosterId: String? = null,
    @Json(name = "rating_id") val ratingId: String? = null,
    @Json(name = "rating_info") val ratingInfo: CommentRelatedRatingInfo? = null,
    /** The users the comment mentions, as the comment screen encodes them. */
    @Json(name = "mentions") val mentions: String? = null
) : PostEditor<AddCommentResponse>() {

    /** The comment as posted; null until [onPosted] runs. */
    @Json(name = "posted")
    var posted: CommentDisplay? = null

    override suspend fun post(): ValidatedResult<AddCommentResponse> {
        // Auction orders are sent apart from the regular sell orders.
        val (auctionOrders, otherOrders) = sellOrders.partition { it.sellingType == LocalSellingType.AUCTION }
        return AddCommentRequest(
            type = targetType,
            targetId = targetId,
            content = content,
            pictureUrls = pictures.map { it.url },
            sellOrderIds = otherOrders.map { it.id },
            subTypeId = ratingId,
            auctionOrderIds = auctionOrders.map { it.id }
        ).send()
    }

    override fun onPosted(id: String, content: String, startLightUpCount: Int?) {
        // The comment is built locally from the draft; created is in seconds.
        val (auctionOrders, otherOrders) = sellOrders.partition { it.sellingType == LocalSellingType.AUCTION }
        val comment = Comment(
            id = id,
            author = PersistentConfig.user?.toBasicUser() ?: BasicUser.empty(),
            targetType = targetType,
            targetId = targetId,
            content = content,
            pictures = pictures.toMutableList(),
            created = System.currentTimeMillis() / 1000,
            commentActions = CommentAction(like = true, operatedByAuthor = true),
            sellOrderIds = otherOrders.map { it.id },
            auctionOrderIds = auctionOrders.map { it.id }
        )
        val display = comment.toDisplay()
        display.sellOrders = sellOrders
        display.originPosterId = originPosterId
        display.userRating = startLightUpCount ?: 0
        display.relatedRatingInfo = ratingInfo
        posted = display
        CommentStore.add(display)
    }
}
