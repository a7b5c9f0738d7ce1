package com.netease.buff.news.model

import com.squareup.moshi.Json

/** A writer of discovery articles, as the feed's author row shows one. */
data class Author(
    @Json(name = "id") val id: String,
    @Json(name = "nickname") val nickname: String = "",
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "v_types") val vipTypes: List<String>? = null
) {
    /** The author's membership, shown as a badge on the avatar and in the name's colour; null for none. */
    val badge: dc.VipType? get() = vipTypes?.firstNotNullOfOrNull { v -> dc.VipType.entries.firstOrNull { it.value == v } }
}
