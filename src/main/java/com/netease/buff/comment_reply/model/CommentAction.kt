package com.netease.buff.comment_reply.model

import com.squareup.moshi.Json

/** What the viewer may do with a comment or reply. */
data class CommentAction(
    /** The viewer may light it up (like it). */
    @Json(name = "like") val like: Boolean = true,
    /** It was posted by the author of the commented item. */
    @Json(name = "operated_by_author") val operatedByAuthor: Boolean = false
)
