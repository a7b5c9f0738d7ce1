package com.netease.buff.core.model

import com.squareup.moshi.Json
import cw.Validator

/** What the share sheet shows for a shared page: its title, description, link and thumbnail. */
data class ShareData(
    @Json(name = "title") val title: String,
    @Json(name = "desc") val desc: String? = null,
    @Json(name = "url") val url: String,
    @Json(name = "thumbnail") val thumbnail: String? = null
) {
    /** Same as [desc]: the text shared with the link. */
    val content: String? get() = desc

    /** Same as [thumbnail]: the picture shared with the link. */
    val imageUrl: String? get() = thumbnail

    /** A share needs a title and a link. */
    fun isValid(): Boolean = Validator.checkString("title", title) && Validator.checkString("url", url)
}
