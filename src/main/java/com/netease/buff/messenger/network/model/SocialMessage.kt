package com.netease.buff.messenger.network.model

import android.content.res.Resources
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * One social message: someone ([user]) commented on or liked ([comment]) a post of the user's
 * (its cover, title and content, and the user's own comment there). [entry] opens the message,
 * [sourceEntry] the post it is about. [createdAt] is in seconds.
 */
data class SocialMessage(
    @Json(name = "id") val id: String = "",
    @Json(name = "user") val user: User? = null,
    @Json(name = "created_at") val createdAt: Long = 0L,
    @Json(name = "comment") val comment: String? = null,
    @Json(name = "original_comment") val originalComment: String? = null,
    @Json(name = "original_cover") val originalCover: String? = null,
    @Json(name = "original_title") val originalTitle: String? = null,
    @Json(name = "original_content") val originalContent: String? = null,
    @Json(name = "entry") val entry: Entry? = null,
    @Json(name = "source_entry") val sourceEntry: Entry? = null
) {

    /** The user a message comes from, with the dress of their avatar and name. */
    data class User(
        @Json(name = "user_id") val id: String = "",
        @Json(name = "nickname") val nickname: String = "",
        @Json(name = "avatar") val avatar: String? = null,
        @Json(name = "decoration") val decoration: Decoration? = null
    ) {
        /** The name shown; a user without one shows as unknown. */
        fun displayName(resources: Resources): String =
            nickname.ifBlank { resources.getString(R.string.social_message_unknown_user) }
    }

    /** A user's avatar frame and name highlight. */
    data class Decoration(
        @Json(name = "avatar_frame") val avatarFrame: String? = null,
        @Json(name = "name_highlighted") val nameHighlighted: Boolean = false
    ) {
        /** The colour resource of a highlighted name; null shows the name in the default colour. */
        val nameColor: Int? get() = if (nameHighlighted) R.color.text_highlight else null
    }
}
