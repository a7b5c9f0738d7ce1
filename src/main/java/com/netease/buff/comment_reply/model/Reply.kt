package com.netease.buff.comment_reply.model

import app.like.LikeManager
import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json

/** A reply to a comment, as the API sends it. */
data class Reply(
    @Json(name = "id") val id: String,
    @Json(name = "comment_id") val commentId: String,
    @Json(name = "user") val author: BasicUser,
    @Json(name = "content") val content: String = "",
    @Json(name = "pictures") val pictures: MutableList<CommentPicture> = mutableListOf(),
    @Json(name = "to_user") val toUser: BasicUser? = null,
    @Json(name = "created_at") val created: Long = 0L,
    @Json(name = "like_num") val lightUpCount: Int = 0,
    @Json(name = "liked") val liked: Boolean = false,
    @Json(name = "comment_actions") val commentActions: CommentAction = CommentAction(),
    @Json(name = "sell_orders") val sellOrderIds: List<String>? = null,
    @Json(name = "auction_sell_orders") val auctionOrderIds: List<String>? = null,
    @Json(name = "game") val game: String = ""
) {
    /** Puts this reply's like state into [LikeManager], so every view of it shows the same. */
    fun refresh() {
        LikeManager.refreshLike(LikeManager.LikeType.REPLY, id, liked, lightUpCount, showAnimation = false)
    }

    fun toDisplay() = ReplyDisplay(this)
}
