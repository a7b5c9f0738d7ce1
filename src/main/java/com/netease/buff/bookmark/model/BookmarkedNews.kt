/*
 * Models a bookmarked news article together with the time it was bookmarked, its type and its
 * target id. Its uniqueId comes from the wrapped news rather than from target_id. isValid requires
 * both valid news and a non-blank target_id. toBuffNews rewraps the same news object.
 */
package com.netease.buff.bookmark.model

import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.model.News
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import nv.UniqueItem
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class BookmarkedNews(
    @Json(name = "news") val news: News,
    @Json(name = "created_at") val createdTimeSeconds: Long,
    @Json(name = "type") val type: String,
    @Json(name = "target_id") val articleId: String
) : UniqueIdentifiable, UniqueItem {

    fun toBuffNews() = BuffNews(news)

    override val uniqueId get() = news.id

    override fun isValid(): Boolean {
        return news.isValid()
                && Validator.isNotBlank("target_id", articleId)
    }

}
