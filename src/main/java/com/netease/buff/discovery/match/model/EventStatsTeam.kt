/*
 * Moshi reads a team's per-event stats from JSON by the @Json names, leaving logo and stats null
 * when absent. isValid requires both id and name to pass the string check, and toStatsItem builds
 * a ranked row from the team's id, name, logo and a chosen stat value.
 */
package com.netease.buff.discovery.match.model

import com.squareup.moshi.Json
import stats.StatsItem
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator

/** A team's stats over an event; each stat is a number as text, absent when not counted. */
data class EventStatsTeam(
    @Json(name = "team_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "logo") val logo: String? = null,
    @Json(name = "stats") val stats: Stats? = null
) : UniqueIdentifiable {

    /**
     * Checked in order, so a failing id ends the check before the name is looked at.
     */
    override fun isValid(): Boolean = FieldValidator.validateString("team_id", id) && FieldValidator.validateString("name", name)

    /** This team's row in a list ranked by [value]. */
    fun toStatsItem(value: String): StatsItem = StatsItem(id, name, logo, value)

    /**
     * Rates and averages arrive as text too; none is parsed here, so their format is whatever the
     * server sent.
     */
    data class Stats(
        @Json(name = "rating") val rating: String? = null,
        @Json(name = "win_rate") val winRate: String? = null,
        @Json(name = "kd") val kd: String? = null,
        @Json(name = "maps") val maps: String? = null,
        @Json(name = "avg_kill") val avgKill: String? = null,
        @Json(name = "avg_death") val avgDeath: String? = null,
        @Json(name = "avg_assist") val avgAssist: String? = null,
        @Json(name = "pistol_win_rate") val pistolWinRate: String? = null,
        @Json(name = "headshot_rate") val headshotRate: String? = null,
        @Json(name = "first_five_round_win_rate") val firstFiveRoundWinRate: String? = null,
        @Json(name = "total_kill") val totalKill: String? = null,
        @Json(name = "total_death") val totalDeath: String? = null,
        @Json(name = "total_assist") val totalAssist: String? = null
    )
}
