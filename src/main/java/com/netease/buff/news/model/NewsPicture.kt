package com.netease.buff.news.model

import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import com.squareup.moshi.Json

/** One picture of a news snippet or topic post. */
data class NewsPicture(
    @Json(name = "url") val url: String,
    @Json(name = "width") val width: Int? = null,
    @Json(name = "height") val height: Int? = null,
    @Json(name = "static") val static: Boolean? = null
) {
    companion object {
        /** The editor item that shows [picture] again when a post is edited. */
        fun toPublishPicItem(picture: NewsPicture) = PublishPicItem(
            id = PublishPicItem.randomId(),
            typeValue = PublishPicItem.Type.URL.value,
            urlData = PublishPicItem.UrlData(url = picture.url, static = picture.static ?: true)
        )
    }
}
