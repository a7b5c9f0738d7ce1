package com.netease.buff.news.model

import com.squareup.moshi.Json

/** One video of a news snippet. */
data class NewsVideo(
    @Json(name = "url") val url: String,
    @Json(name = "cover_url") val coverUrl: String,
    @Json(name = "width") val width: Int? = null,
    @Json(name = "height") val height: Int? = null,
    @Json(name = "duration") val durationSeconds: Float = 0f
) {
    /** Width over height; 16:9 when a size is unknown. */
    val aspectRatio: Float
        get() = if (width != null && height != null && width > 0 && height > 0) width.toFloat() / height else 16f / 9f
}
