package com.netease.buff.core.model

import com.squareup.moshi.Json
import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/** User-show tags: the ones a show is filed under, and the ones the app config offers per game. */
sealed class SealedUserShowTag {

    /** A tag as the tag lists show it. */
    data class UserShowTag(
        @Json(name = "id") val id: String,
        @Json(name = "text") val text: String
    ) : SealedUserShowTag()

    /** A tag as the app config ("preview_tags") sends it. */
    data class UserShowTagByServer(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String
    ) : SealedUserShowTag() {
        fun toUserShowTag() = UserShowTag(id, name)
    }

    companion object {
        private val listType = Types.newParameterizedType(List::class.java, UserShowTag::class.java)

        /** The tags in [json] (a JSON list of tags); empty for null, blank or unreadable text. */
        @Suppress("UNCHECKED_CAST")
        fun parse(json: String?): List<UserShowTag> {
            if (json.isNullOrBlank()) return emptyList()
            return FormEncoder.fromJson(json, listType) as? List<UserShowTag> ?: emptyList()
        }
    }
}
