package com.netease.buff.comment_reply.model

import com.squareup.moshi.Json
import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/**
 * A picture or emoji attached to a comment or reply. Only [url] is sent when posting; the rest
 * drives how the editor and lists show it.
 */
data class CommentPicture(
    @Json(name = "url") val url: String,
    @Json(name = "is_gif") val isGif: Boolean = false,
    @Json(name = "is_sticker") val isSticker: Boolean = false,
    @Json(name = "name") val name: String? = null,
    @Json(name = "thumbnail_url") val thumbnailUrl: String? = null,
    @Json(name = "ratio") val ratio: Float? = null
) {
    /** How the editor bar shows the picture, in brackets after the text: its name, else "image". */
    val label: String get() = name ?: "image"

    companion object {
        private val listType = Types.newParameterizedType(List::class.java, CommentPicture::class.java)

        /** [pictures] as JSON text, to pass them to the comment editor. */
        fun toJson(pictures: List<CommentPicture>): String = FormEncoder.toJson(pictures, listType)

        /** The pictures written by [toJson]; empty for null or unreadable text. */
        @Suppress("UNCHECKED_CAST")
        fun fromJsonList(json: String?): List<CommentPicture> {
            if (json.isNullOrEmpty()) return emptyList()
            return FormEncoder.fromJson(json, listType) as? List<CommentPicture> ?: emptyList()
        }
    }
}
