package com.netease.buff.discovery.match.model

import com.squareup.moshi.Json
import stats.StatsItem
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator

/** The stats of one map over an event; each stat is a number as text, absent when not counted. */
data class EventStatsForMap(
    @Json(name = "map_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "image") val image: String? = null,
    @Json(name = "stats") val stats: Stats? = null
) : UniqueIdentifiable {

    override fun isValid(): Boolean = FieldValidator.validateString("map_id", id) && FieldValidator.validateString("name", name)

    /** This map's row in a list ranked by [value]. */
    fun toStatsItem(value: String): StatsItem = StatsItem(id, name, image, value)

    data class Stats(
        @Json(name = "usage_count") val usageCount: String? = null,
        @Json(name = "round_count") val roundCount: String? = null,
        @Json(name = "overtime_count") val overtimeCount: String? = null,
        @Json(name = "t_win_rate") val tWinRate: String? = null,
        @Json(name = "ct_win_rate") val ctWinRate: String? = null,
        @Json(name = "avg_round") val avgRound: String? = null,
        @Json(name = "top_win_team") val topWinTeam: TopWinTeam? = null
    )

    /** The team that won most on the map, by name ([value]). */
    data class TopWinTeam(
        @Json(name = "name") val value: String? = null,
        @Json(name = "logo") val logo: String? = null
    )
}
