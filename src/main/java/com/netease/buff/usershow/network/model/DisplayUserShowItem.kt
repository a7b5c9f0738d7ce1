package com.netease.buff.usershow.network.model

import app.like.LikeManager
import app.paging.UniqueIdProvider
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.model.SealedUserShowTag
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods

/**
 * A [UserShowItem] as the lists and the detail page show it, with the state those screens change
 * while it is shown (comment count, follow state, selected tag, search highlight).
 */
class DisplayUserShowItem(val userShow: UserShowItem) : UniqueIdProvider {
    init {
        // The server's like state and count, which the like buttons read from LikeManager.
        LikeManager.setLiked(LikeManager.LikeType.USER_SHOW, userShow.id, userShow.liked, userShow.likedCount)
    }

    val id: String get() = userShow.id
    override val uniqueId: String get() = userShow.id

    /** The author. */
    var user: BasicUser? = userShow.userInfo?.user

    /** Details of the show's goods, by goods id, from the response that held the show. */
    var goodsInfos: Map<String, Goods> = emptyMap()

    /** The latest comments shown under the show in a list. */
    var comments: List<CommentDisplay>? = null
    /** The comment previewed under the show's thumbnail. */
    val comment: CommentDisplay? get() = comments?.firstOrNull()
    var commentCount: Long = userShow.replyCount

    /** The author may be followed from this item (the API tells the follow state). */
    val canFollow: Boolean get() = userShow.hasFollowed != null
    var followed: Boolean = userShow.hasFollowed == true

    val tags: List<SealedUserShowTag.UserShowTag> get() = userShow.tagList.orEmpty()

    /** Id of the tag the show is filed under. */
    var tagId: String? = userShow.tagList?.firstOrNull()?.id

    /** The search text that found this show: highlighted in its description. */
    var searchText: String? = null

    /** Whether the show's text is folded to its first lines. */
    var folded: Boolean = false
    /** The search text that found a related item of this show. */
    var relatedSearchText: String? = null

    /** The picture is an animated GIF. */
    val isGif: Boolean get() = userShow.iconFormat.equals("gif", ignoreCase = true)

    val imageWidth: Int get() = userShow.iconWidthOriginal
    val imageHeight: Int get() = userShow.iconHeightOriginal

    /** Width over height of the picture; 1 when a size is unknown. */
    val imageRatio: Float
        get() = if (userShow.iconWidthOriginal > 0 && userShow.iconHeightOriginal > 0) {
            userShow.iconWidthOriginal.toFloat() / userShow.iconHeightOriginal
        } else 1f

    companion object {
        /** Gives [item] the goods details and the author from the response that held it. */
        fun attach(item: DisplayUserShowItem, goodsInfos: Map<String, Goods>, users: Map<String, BasicUser>) {
            item.goodsInfos = goodsInfos
            users[item.userShow.userId]?.let { item.user = it }
        }

        /** Same as [attach]. */
        fun fill(item: DisplayUserShowItem, users: Map<String, BasicUser>, goodsInfos: Map<String, Goods>) = attach(item, goodsInfos, users)
    }
}
