package com.netease.buff.comment_reply.model

import com.squareup.moshi.Json

/** The player rating a match-rating comment was written with. */
data class CommentRelatedRatingInfo(
    @Json(name = "target_id") val targetId: String,
    @Json(name = "rating_id") val ratingId: String,
    @Json(name = "player_name") val playerName: String? = null,
    @Json(name = "side") val side: RatingSide? = null,
    /** Stars given, 0 when none. */
    @Json(name = "rating") val rating: Int = 0
) {
    /** The comment shows the light-up (like) action; off for new comments on their own rating page. */
    @Transient
    var showLightUp: Boolean = true
}
