package com.netease.buff.comment_reply.model

import app.paging.UniqueIdProvider
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.model.CommentSupportTeamInfo

/** A [Reply] as the lists show it, with what the response holds about it beside the reply. */
class ReplyDisplay(val reply: Reply) : UniqueIdProvider {
    /** Type and id of the item the parent comment is on. */
    var targetType: String = ""
    var targetId: String = ""
    var commentId: String = reply.commentId
    var originPosterId: String? = null
    /** The rating kind of the parent comment. */
    var rating: String? = null
    var sellOrders: List<SellOrder> = emptyList()
    var users: Map<String, BasicUser> = emptyMap()
    var supportTeamInfo: CommentSupportTeamInfo? = null

    override val uniqueId: String get() = reply.id
    val game: String get() = reply.game
}
