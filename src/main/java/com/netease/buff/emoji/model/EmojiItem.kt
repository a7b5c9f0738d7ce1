package com.netease.buff.emoji.model

import com.squareup.moshi.Json

/** One emoji picture that can be sent in a comment, post or chat. */
data class EmojiItem(
    @Json(name = "id") val id: String,
    @Json(name = "url") val url: String? = null,
    @Json(name = "is_gif") val isGif: Boolean = false,
    @Json(name = "is_sticker") val isSticker: Boolean = false,
    @Json(name = "name") val name: String? = null,
    /** Shown blurred; [isNsfw]: not safe for work. */
    @Json(name = "is_blurred") val isBlurred: Boolean = false,
    @Json(name = "is_nsfw") val isNsfw: Boolean = false
) {
    val uniqueId: String get() = id
}
