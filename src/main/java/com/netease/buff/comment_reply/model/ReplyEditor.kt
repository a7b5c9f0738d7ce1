/*
 * Holds a reply being written to a comment and sends it. post splits the chosen sell orders into
 * auction and non-auction ids, then sends them in one AddReplyRequest with the text, the picture
 * URLs and the reply target. onPosted then builds a local Reply from the same editor state and
 * wraps it in a ReplyDisplay that carries the target and the sell orders. It keeps that display in
 * posted and adds it to CommentStore.
 */
package com.netease.buff.comment_reply.model

import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import comment.AddReplyRequest
import com.netease.buff.comment_reply.network.response.AddReplyResponse
import com.netease.buff.core.network.ValidatedResult
import selling.LocalSellingType
import app.common.ui.CommentStore

@JsonClass(generateAdapter = true)
data class ReplyEditor(@Json(name = "content") override var content: String,
                       @Json(name = "pictures") override var pictures: List<CommentPicture> = emptyList(),
                       @Json(name = "allow_add_sell_order") override val allowAddSellOrder: Boolean = false,
                       @Json(name = "sell_orders") override var sellOrders: List<SellOrder> = emptyList(),
                       @Json(name = "target_type") val targetType: String,
                       @Json(name = "target_id") val targetId: String,
                       @Json(name = "commentId") val commentId: String,
                       @Json(name = "toUser") var toUser: BasicUser? = null,
                       @Json(name = "replyId") var replyId: String? = null,
                       @Json(name = "origin_poster_id") val originPosterId: String? = null,
) : PostEditor<AddReplyResponse>() {

	/**
	 * This is not a constructor parameter, so it starts as null and is filled only by onPosted or
	 * when the editor is read back from JSON.
	 */
	@Json(name = "posted")
	var posted: ReplyDisplay? = null

	override suspend fun post(): ValidatedResult<AddReplyResponse> {
		// Auction orders are sent apart from the regular sell orders
		val sellOrderGroup = sellOrders.groupBy { sellOrder ->
			if (sellOrder.sellingType == LocalSellingType.AUCTION) 0 else 1
		}

		// A group with no orders is absent from the map, so the default keeps both id lists
		// non-null. For example, orders A (auction) and B (other) give auctionOrderIds [A.id] and
		// sellOrderIds [B.id].
		val auctionSellOrders = sellOrderGroup.getOrDefault(0, emptyList())
		val nonAuctionSellOrders = sellOrderGroup.getOrDefault(1, emptyList())

		return AddReplyRequest(
			commentId = commentId,
			content = content,
			replyId = replyId,
			pictureUrls = pictures.map { it.url },
			sellOrderIds = nonAuctionSellOrders.map { it.id },
			auctionOrderIds = auctionSellOrders.map { it.id }
		).send()
	}

	override fun onPosted(id: String, content: String, startLightUpCount: Int?) {
		// The author falls back to an empty user when PersistentConfig has no user. created is in
		// whole seconds, and the light-up count starts at 0.
		val reply = Reply(
			commentActions = CommentAction(like = true, operatedByAuthor = true),
			author = PersistentConfig.user?.toBasicUser() ?: BasicUser.empty(),
			commentId = commentId,
			created = System.currentTimeMillis() / 1000,
			id = id,
			content = content,
			toUser = toUser,
			lightUpCount = 0,
			pictures = pictures.toMutableList(),
			sellOrderIds = sellOrders.map { it.id }
		)
		val post = ReplyDisplay(
			reply = reply
		)
		post.targetId = targetId
		post.targetType = targetType
		post.sellOrders = sellOrders
		post.originPosterId = originPosterId
		post.reply.refresh()
		this.posted = post
		CommentStore.add(post)
	}
}
