package com.netease.buff.market.search.model

import com.squareup.moshi.Json

/** The team a commenter supports in a match, shown beside their comments. */
data class CommentSupportTeamInfo(
    @Json(name = "team_id") val teamId: String,
    @Json(name = "team_name") val teamName: String? = null,
    @Json(name = "team_logo") val teamLogo: String? = null
)
