package com.netease.buff.news.model

import androidx.annotation.ColorRes
import com.netease.buff.core.model.jumper.VideoPlayerParams
import dc.nameColorRes

/**
 * A [News] item as the lists and detail screens show it. [searchText] is set by a searching list so
 * that its holders highlight the matches.
 */
class BuffNews(val news: News) {

    @Transient
    var searchText: String? = null

    /** The list this item was loaded for, when a feed row hands it to a news holder. */
    @Transient
    var listSource: String? = null

    /** Kept in step with comments posted and deleted while the item is listed. */
    var commentCount: Long = news.commentCount

    val id get() = news.id
    val type get() = news.type
    val title get() = news.title
    val subtitle get() = news.subtitle
    val summary get() = news.summary
    val content get() = news.content
    val author get() = news.author
    val goods get() = news.goods
    val pictures get() = news.pictures
    val videos get() = news.videos
    val shareData get() = news.shareData
    val likeCount get() = news.likeCount
    val liked get() = news.liked
    val timestamp get() = news.timestamp
    val isTop get() = news.isTop
    val ipLocation get() = news.ipLocation
    val commentEnabled get() = news.commentEnabled
    val autoPlay get() = news.autoPlay
    val allowShare get() = news.allowShare
    val shareUrl get() = news.shareUrl
    /** The browse date that history lists group items by. */
    val date get() = news.date

    /** The card layout of an article; null for snippets and unknown layouts. */
    val layoutType: ArticleLayoutType? get() = ArticleLayoutType.from(news.layoutValue)

    /** How the author shows: a member's name and avatar ring take the membership's colour; null for others. */
    val authorStyle: AuthorStyle? get() = author.vipType?.let { AuthorStyle(it.nameColorRes) }

    /** The colour ([color], a colour resource) the author of an item shows in. */
    class AuthorStyle(@ColorRes val color: Int)

    /** What the video player reports as the source of a video played from this item. */
    val sourceType: VideoPlayerParams.PlayerSourceType
        get() = if (type == NewsType.ARTICLE) VideoPlayerParams.PlayerSourceType.ARTICLE else VideoPlayerParams.PlayerSourceType.SNIPPET

    override fun equals(other: Any?): Boolean = other is BuffNews && other.news == news

    override fun hashCode(): Int = news.hashCode()
}
