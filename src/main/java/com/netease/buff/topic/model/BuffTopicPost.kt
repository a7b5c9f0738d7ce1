/*
 * Wraps one decoded post payload and fills in its related topic, author, goods and orders from
 * id-keyed lookup maps through bindInfo or bindAll. Most display fields are lazy views over post,
 * so each is computed once on first read. The counters and the like count are copied from post
 * when the object is built, and can then be changed without touching post.
 */
package com.netease.buff.topic.model

import android.text.SpannableStringBuilder
import app.paging.UniqueIdProvider
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import appcontext.AppContextHolder
import selling.LocalSellingType
import ui.dialog.HighlightTextFormatter

@JsonClass(generateAdapter = true)
data class BuffTopicPost(@Json(name = "post") val post: TopicPost) : UniqueIdProvider {
    companion object {
        /**
         * Fills one post from the shared maps and mutates it in place. Keys that are missing are
         * skipped, so relatedTopic and author keep whatever value they already had.
         */
        fun bindInfo(
            item: BuffTopicPost,
            topicInfo: Map<String, Topic>,
            goodsInfos: Map<String, Goods>,
            userInfos: Map<String, BasicUser>,
            sellOrderInfos: Map<String, SellOrder>,
            auctionOrderInfos: Map<String, SellOrder>
        ) {
            topicInfo[item.topicId]?.let { item.relatedTopic = it }
            userInfos[item.userId]?.let { item.author = it }
            // clear before bind
            item.relatedGoodsInfo.clear()
            // A preview entry is kept only when its goodsId is in goodsInfos. The assetId comes
            // from the preview entry, not from the goods.
            item.previewGoods?.forEach { previewItem ->
                goodsInfos[previewItem.goodsId]?.let {
                    item.relatedGoodsInfo.add(
                        SelectedGoodsItem(it, assetId = previewItem.assetId)
                    )
                }
            }
            // Clearing first means a second bind replaces the orders instead of adding duplicates.
            item.relatedSellOrderInfo.clear()
            // Auction orders go in before sell orders, so the list holds all matched auction
            // orders followed by all matched sell orders, each group in id order.
            item.auctionOrderIds?.forEach { id ->
                auctionOrderInfos[id]?.let {
                    // This writes to the SellOrder object held in the map, so every post that
                    // binds the same order sees the change. If goodsId has no match, goods is set
                    // to null.
                    it.goods = goodsInfos[it.goodsId]
                    it.sellingType = LocalSellingType.AUCTION
                    item.relatedSellOrderInfo.add(
                        it
                    )
                }
            }
            item.sellOrderIds?.forEach { id ->
                sellOrderInfos[id]?.let {
                    it.goods = goodsInfos[it.goodsId]
                    it.sellingType = LocalSellingType.SELL
                    item.relatedSellOrderInfo.add(
                        it
                    )
                }
            }
        }

        /**
         * Binds each item in list order with the same maps. An order shared by two posts gets the
         * same fields written twice.
         */
        fun bindAll(
            items: List<BuffTopicPost>,
            topicInfo: Map<String, Topic>,
            goodsInfos: Map<String, Goods>,
            userInfos: Map<String, BasicUser>,
            sellOrderInfos: Map<String, SellOrder>,
            auctionOrderInfos: Map<String, SellOrder>
        ) {
            items.forEach {
                bindInfo(it, topicInfo, goodsInfos, userInfos, sellOrderInfos, auctionOrderInfos)
            }
        }
    }

    @Json(name = "relatedSearchText")
    var relatedSearchText: String? = null

    val id by lazy { post.id }

    val content by lazy { post.id }

    val pinned by lazy { post.onTop }

    val hasVideo by lazy { post.onTop }

    val pictures by lazy { post.pictures }

    val summary by lazy { post.content }

    val commentable by lazy { post.commentable }

    val shareData by lazy { post.shareData }

    val vote by lazy { post.vote }

    val previewGoods by lazy { post.relatedGoods }

    val sellOrderIds by lazy { post.relatedSellOrderIds }

    val auctionOrderIds by lazy { post.relatedAuctionSellOrderIds }

    val topicId by lazy { post.topicId }

    val authorName by lazy { post.state }

    val userId by lazy { post.authorId }

    @Json(name = "relatedTopic")
    var relatedTopic: Topic? = null

    /**
     * Whether the post's text shows folded, cut to a few lines as in the lists. The detail page
     * inverts the flag it is handed, so the post opens unfolded there.
     */
    @Json(name = "folded")
    var folded = true

    /**
     * The publish time is stored in seconds and multiplied by 1000 to get milliseconds, so 90
     * becomes 90000. A null or non-positive value yields "", which makes the type CharSequence
     * rather than a builder.
     */
    val relativeTime by lazy {
        if (post.publishTimeSeconds != null && post.publishTimeSeconds > 0) {
            SpannableStringBuilder().also {
                it.append(HighlightTextFormatter.highlight(HighlightTextFormatter.formatTime(AppContextHolder.get(), (post.publishTimeSeconds ?: 0L) * 1000)))
            }
        } else {
            ""
        }
    }

    /**
     * A null count becomes 0, and the same holds for the share count.
     */
    @Json(name = "totalCommentCount")
    var totalCommentCount = post.rawTotalCommentCount ?: 0

    @Json(name = "totalShareCount")
    var totalShareCount = post.forwardsCount ?: 0

    @Json(name = "displayLikeCount")
    var totalLikeCount = post.totalLikeCount

    @Json(name = "relatedGoodsInfo")
    var relatedGoodsInfo = mutableListOf<SelectedGoodsItem>()

    @Json(name = "relatedSellOrder")
    var relatedSellOrderInfo = mutableListOf<SellOrder>()

    @Json(name = "author")
    var author: BasicUser? = null

    @Json(name = "recommendDisplay")
    var recommendDisplay = post.recommend

    /**
     * Works like relativeTime but calls the formatTime overload that takes no context.
     */
    val formattedTime by lazy {
        if (post.publishTimeSeconds != null && post.publishTimeSeconds > 0) {
            SpannableStringBuilder().also {
                it.append(HighlightTextFormatter.highlight(HighlightTextFormatter.formatTime((post.publishTimeSeconds ?: 0L) * 1000)))
            }
        } else {
            ""
        }
    }

    /**
     * Unlike the publish-time fields, there is no positive check here, so a value of 0 is still
     * formatted.
     */
    val createdTimeText by lazy {
        if (post.browseTimeSeconds == null) {
            ""
        } else {
            HighlightTextFormatter.formatTime(post.browseTimeSeconds * 1000)
        }
    }

    /**
     * totalCommentCount is read only on first access. A count that rises from 0 afterwards does
     * not refresh the cached "".
     */
    val remainingTime by lazy {
        if (totalCommentCount > 0 && post.lastReplyTime != null && post.lastReplyTime > 0) {
            HighlightTextFormatter.formatTime(AppContextHolder.get(), (post.lastReplyTime) * 1000)
        } else {
            ""
        }
    }

    var hasPictures = post.hasFollowed == true

    var expanded = post.hasFollowed == false

    /**
     * Reads post.id on every call, so it matches id.
     */
    override val uniqueId
        get() = post.id
}
