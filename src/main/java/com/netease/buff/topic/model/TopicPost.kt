/*
 * Describes a topic post decoded by Moshi from JSON and checks batches of posts against side
 * lookup maps. Validating a post first pushes its liked flag, like count, vote and bookmarked flag
 * into process-wide caches and only then checks its id, so validation is also where that shared
 * state gets seeded. The companion check is all-or-nothing: a missing topic, author, goods or
 * sell-order entry reports its label and empties the whole list in place, so callers must pass the
 * mutable list they will display.
 */
package com.netease.buff.topic.model

import app.bookmarks.BookmarkTargetType
import app.like.LikeManager
import app.paging.UniqueIdProvider
import com.netease.buff.core.model.ShareData
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.news.model.NewsPicture
import com.netease.buff.vote.network.model.Vote
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import bookmark.BookmarkManager
import ui.dialog.FieldValidator
import ue.UniqueIdentifiable
import voting.VoteStateCache

@JsonClass(generateAdapter = true)
data class TopicPost(
    @Json(name = "id")
    val id: String = "-1",
    @Json(name = "author_id")
    val authorId: String,
    @Json(name = "bookmarked")
    val bookmarked: Boolean = false,
    @Json(name = "comment_state")
    val commentable: Boolean = true,
    @Json(name = "content")
    val content: String? = null,
    @Json(name = "forwards")
    val forwardsCount: Long? = 0L,
    @Json(name = "goods_list")
    val relatedGoods: List<MarketGoodsPreviewItem>? = null,
    @Json(name = "sell_orders")
    val relatedSellOrderIds: List<String>? = null,
    @Json(name = "auction_sell_orders")
    val relatedAuctionSellOrderIds: List<String>? = null,
    @Json(name = "liked")
    val liked: Boolean? = false,
    @Json(name = "pictures")
    val pictures: List<NewsPicture>? = null,
    @Json(name = "top")
    val onTop: Boolean? = false,
    @Json(name = "ups_num")
    val totalLikeCount: Long = 0L,
    @Json(name = "social_topic_id")
    val topicId: String,
    @Json(name = "publish_time")
    val publishTimeSeconds: Long? = null,
    @Json(name = "share_data")
    val shareData: ShareData? = null,
    @Json(name = "replies")
    val rawTotalCommentCount: Long? = 0L,
    @Json(name = "vote")
    val vote: Vote? = null,
    @Json(name = "state")
    val state: String? = null,
    @Json(name = "last_comment_time")
    val lastReplyTime: Long? = null,
    @Json(name = "recommend")
    val recommend: Boolean = false,
    @Json(name = "has_followed")
    val hasFollowed: Boolean? = null,
    @Json(name = "browse_time")
    val browseTimeSeconds: Long? = null
) : UniqueIdentifiable, UniqueIdProvider {

    // Both identity interfaces are served by the raw server id.
    override val uniqueId: String
        get() = id

    // Pushes like, vote and bookmark state of this post into the shared caches
    override fun isValid(): Boolean {
        // A missing liked flag is recorded as not liked; the like count is passed on as given.
        LikeManager.setLiked(LikeManager.LikeType.TOPIC_POST, id, liked ?: false, totalLikeCount)
        VoteStateCache.updateVote(id, vote)
        BookmarkManager.get().updateState(id, bookmarked, false, BookmarkTargetType.TOPIC_POST)

        // The cache updates above run before this check, so a post that fails it has still written
        // its state to the managers.
        return FieldValidator.isValid("id", id)
    }

    fun toBuffTopicPost() = BuffTopicPost(this)

    companion object {
        fun clearIfInfoMissing(
            items: MutableList<TopicPost>,
            topicInfo: Map<String, Topic>,
            goodsInfos: MutableMap<String, Goods>,
            userInfos: MutableMap<String, BasicUser>,
            sellOrderInfos: MutableMap<String, SellOrder>
        ): Boolean {
            // An empty batch needs no lookups, so it returns before any map is read.
            if (items.isEmpty()) return true

            // Check topic
            if (topicInfo.isEmpty() || items.any { !topicInfo.keys.contains(it.topicId) }) {
                // Example: with posts on topics A and B and a map holding only A, the A post is
                // dropped too, because one gap clears every post. An empty map clears any
                // non-empty list.
                FieldValidator.reportMissing(
                    label = "social_topic_infos",
                    message = "social_topic_infos = $topicInfo, fallback everything to empty"
                )
                items.clear()
                return true
            }

            // Check users
            if (userInfos.isEmpty() || items.any { !userInfos.keys.contains(it.authorId) }) {
                // Authors are checked only after every topic is found, so only the first kind of
                // missing data is reported.
                FieldValidator.reportMissing(
                    label = "user_infos",
                    message = "user_infos = $userInfos, fallback everything to empty"
                )
                items.clear()
                return true
            }

            // Check goods
            for (post in items) {
                // A null goods list is skipped, but every listed preview must have its goodsId in
                // goodsInfos.
                val goodsList = post.relatedGoods
                if (goodsList != null) {
                    for (item in goodsList) {
                        if (!goodsInfos.keys.contains(item.goodsId)) {
                            FieldValidator.reportMissing(
                                label = "goods_infos",
                                message = "goods_infos = $goodsInfos, fallback everything to empty"
                            )
                            items.clear()
                            return true
                        }
                    }
                }

                // Check sell order
                val sellOrderIds = post.relatedSellOrderIds
                // Plain sell-order ids are checked here. The scan stops at the first unknown id,
                // in any post, and earlier posts have already passed both checks.
                if (sellOrderIds != null) {
                    for (id in sellOrderIds) {
                        if (!sellOrderInfos.keys.contains(id)) {
                            FieldValidator.reportMissing(
                                label = "sell_order_info",
                                message = "sell_order_info = $sellOrderInfos, fallback everything to empty"
                            )
                            items.clear()
                            return true
                        }
                    }
                }
            }

            // Reached only when every lookup succeeded, so the list is left unchanged.
            return true
        }
    }
}
