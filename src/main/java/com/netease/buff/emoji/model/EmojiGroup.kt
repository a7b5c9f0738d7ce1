package com.netease.buff.emoji.model

import com.squareup.moshi.Json

/** A category of emojis, shown as a tab with [iconUrl] above its emoji pages. */
data class EmojiGroup(
    @Json(name = "id") val id: String,
    @Json(name = "icon_url") val iconUrl: String? = null
) {
    fun getGroupId(): String = id
}
