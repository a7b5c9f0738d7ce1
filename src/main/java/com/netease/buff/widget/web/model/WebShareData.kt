package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/**
 * What a web page asks the app to share through the JS bridge ("share"): a link [url] with its
 * [title], [description] and thumbnail [imageUrl]; [platforms] names where it may go.
 */
data class WebShareData(
    @Json(name = "title") val title: String? = null,
    @Json(name = "desc") val description: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "thumbnail") val imageUrl: String? = null,
    @Json(name = "platforms") val platforms: List<String>? = null
) {
    /** A share needs a link. */
    val isValid: Boolean get() = !url.isNullOrBlank()
}
