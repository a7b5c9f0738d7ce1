package com.netease.buff.userCenter.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/** A banner: its picture, its title and the page a tap opens. */
data class Banner(
    @Json(name = "image") val image: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "entry") val entry: Entry? = null
) {
    /** Same as [image]. */
    val imageUrl: String? get() = image
}
