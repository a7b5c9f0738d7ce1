package com.netease.buff.discovery.match.model

import com.squareup.moshi.Json

/** A player of a match's line-up, as the player rating list names one. */
data class MatchStatsTeamPlayer(
    @Json(name = "id") val id: String? = null,
    @Json(name = "player_id") val playerId: String? = null
)
