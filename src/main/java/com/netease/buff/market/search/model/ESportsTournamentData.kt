package com.netease.buff.market.search.model

import com.squareup.moshi.Json

/**
 * The e-sports data the e-sports filter picks from: pro players, tournaments and teams, and the
 * players the user follows (by id).
 */
data class ESportsTournamentData(
    @Json(name = "players") val players: List<ESportsItem> = emptyList(),
    @Json(name = "tournaments") val tournaments: List<ESportsItem> = emptyList(),
    @Json(name = "teams") val teams: List<ESportsItem> = emptyList(),
    @Json(name = "followed_player_ids") val followedPlayerIds: List<String> = emptyList()
)
