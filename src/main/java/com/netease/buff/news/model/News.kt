/*
 * Holds one news item as Moshi decodes it. Only id, type and author have no default, so every
 * other field may be absent. The raw type string is kept so that isValid can reject kinds it does
 * not know, while type still falls back to ARTICLE.
 */
package com.netease.buff.news.model

import com.netease.buff.core.model.ShareData
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.squareup.moshi.Json
import cw.Validator
import ue.UniqueIdentifiable

/**
 * A discovery news item (article, snippet or video snippet) as the API sends it. The screens show it
 * through [BuffNews].
 */
data class News(
    @Json(name = "id") val id: String,
    @Json(name = "type") val typeValue: String,
    @Json(name = "title") val title: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "summary") val summary: String? = null,
    @Json(name = "content") val content: String? = null,
    @Json(name = "author") val author: BasicUser,
    @Json(name = "goods_list") val goods: List<MarketGoodsPreviewItem>? = null,
    @Json(name = "pictures") val pictures: List<NewsPicture>? = null,
    @Json(name = "videos") val videos: List<NewsVideo>? = null,
    @Json(name = "share_data") val shareData: ShareData? = null,
    @Json(name = "ups_num") val likeCount: Long = 0L,
    @Json(name = "replies") val commentCount: Long = 0L,
    @Json(name = "liked") val liked: Boolean? = null,
    @Json(name = "created_at") val timestamp: Long = 0L,
    @Json(name = "top") val isTop: Boolean? = null,
    @Json(name = "ip_location") val ipLocation: String? = null,
    @Json(name = "layout") val layoutValue: String? = null,
    @Json(name = "comment_state") val commentEnabled: Boolean = true,
    @Json(name = "auto_play") val autoPlay: Boolean? = null,
    @Json(name = "allow_share") val allowShare: Boolean = true,
    @Json(name = "share_url") val shareUrl: String? = null,
    @Json(name = "date") val date: String = ""
) : UniqueIdentifiable {

    /** The item's kind; items of a kind this version does not know fail [isValid]. */
    val type: NewsType get() = NewsType.from(typeValue) ?: NewsType.ARTICLE

    /**
     * True only when Validator accepts the id and typeValue names a known NewsType. An unknown
     * typeValue gives false here even though type reads ARTICLE.
     */
    override fun isValid(): Boolean = Validator.checkString("id", id) && NewsType.from(typeValue) != null

    /**
     * Each call makes a new BuffNews whose commentCount starts from this item's count and whose
     * searchText and listSource start null. Two wrappers of equal items compare equal, because
     * BuffNews equality goes by news.
     */
    fun toBuffNews() = BuffNews(this)
}
