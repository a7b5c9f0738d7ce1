package com.netease.buff.comment_reply.model

import com.squareup.moshi.Json

/** The team side a match-rating comment's player belongs to. */
enum class RatingSide {
    @Json(name = "left") LEFT,
    @Json(name = "right") RIGHT
}
