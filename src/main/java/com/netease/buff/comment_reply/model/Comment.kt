package com.netease.buff.comment_reply.model

import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json

/** A comment on an article, snippet, user show, topic post, contract or match rating. */
data class Comment(
    @Json(name = "id") val id: String,
    @Json(name = "user") val author: BasicUser,
    @Json(name = "target_type") val targetType: String,
    @Json(name = "target_id") val targetId: String,
    /** The item the target belongs to (e.g. the match of a match rating). */
    @Json(name = "object_id") val objectId: String? = null,
    @Json(name = "parent_type") val parentType: String? = null,
    @Json(name = "parent_id") val parentId: String? = null,
    @Json(name = "goods_id") val goodsId: String? = null,
    @Json(name = "appid") val appId: String? = null,
    @Json(name = "content") val content: String = "",
    @Json(name = "pictures") val pictures: MutableList<CommentPicture> = mutableListOf(),
    @Json(name = "created_at") val created: Long = 0L,
    @Json(name = "like_num") val lightUpCount: Int = 0,
    @Json(name = "liked") val liked: Boolean = false,
    @Json(name = "comment_actions") val commentActions: CommentAction = CommentAction(),
    @Json(name = "sell_orders") val sellOrderIds: List<String>? = null,
    @Json(name = "auction_sell_orders") val auctionOrderIds: List<String>? = null,
    @Json(name = "replies") val replies: List<Reply>? = null,
    @Json(name = "reply_count") val replyCount: Long = 0L,
    /** The rating kind of a rating comment (e.g. a match rating). */
    @Json(name = "rating") val rating: String? = null,
    /** Key of this comment's entry in the response's related rating infos. */
    @Json(name = "rating_key") val ratingKey: String? = null
) {
    fun toDisplay() = CommentDisplay(this)
}
