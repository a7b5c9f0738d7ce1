package com.netease.buff.comment_reply.model

import app.paging.UniqueIdProvider
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.model.CommentSupportTeamInfo

/** A [Comment] as the lists show it, with its replies and what the response holds about it. */
class CommentDisplay(val comment: Comment) : UniqueIdProvider {
    var replies: MutableList<ReplyDisplay> = mutableListOf()
    var replyCount: Long = comment.replyCount
    var originPosterId: String? = null
    var sellOrders: List<SellOrder> = emptyList()
    var users: Map<String, BasicUser> = emptyMap()
    var supportTeamInfo: CommentSupportTeamInfo? = null
    /** Show the author's player rating beside the comment. */
    var showRating: Boolean = false
    /** The author's rating, 0 when none. */
    var userRating: Int = 0
    /** The rated player is on the left team. */
    var leftTeam: Boolean = true
    var relatedRatingInfo: CommentRelatedRatingInfo? = null

    override val uniqueId: String get() = comment.id

    /** Adds [delta] (negative to remove) to the reply count after a reply is posted or deleted. */
    fun updateReplyCount(delta: Int) {
        replyCount += delta
    }
}
