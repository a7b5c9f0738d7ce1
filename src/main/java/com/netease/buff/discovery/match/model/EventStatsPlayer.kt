/*
 * Moshi maps a player's per-event stats from JSON through the @Json names, and every field but id
 * and name is optional, so missing keys fall back to null. isValid accepts a player only when both
 * id and name pass the string check, and toStatsItem turns the player into a ranked row for
 * whichever stat value the caller picks.
 */
package com.netease.buff.discovery.match.model

import com.squareup.moshi.Json
import stats.StatsItem
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator

/** A player's stats over an event; each stat is a number as text, absent when not counted. */
data class EventStatsPlayer(
    @Json(name = "player_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "stats") val stats: Stats? = null
) : UniqueIdentifiable {

    /**
     * The && short-circuits, so when the id fails the name is not checked.
     */
    override fun isValid(): Boolean = FieldValidator.validateString("player_id", id) && FieldValidator.validateString("name", name)

    /** This player's row in a list ranked by [value]. */
    fun toStatsItem(value: String): StatsItem = StatsItem(id, name, avatar, value)

    /**
     * Every stat stays text, so callers parse or show it as given; a null means the server sent no
     * value.
     */
    data class Stats(
        @Json(name = "rating") val rating: String? = null,
        @Json(name = "win_rate") val winRate: String? = null,
        @Json(name = "kd") val kd: String? = null,
        @Json(name = "round_kill") val roundKill: String? = null,
        @Json(name = "round_death") val roundDeath: String? = null,
        @Json(name = "total_kill") val totalKill: String? = null,
        @Json(name = "total_death") val totalDeath: String? = null,
        @Json(name = "total_assist") val totalAssist: String? = null,
        @Json(name = "headshot_rate") val headshotRate: String? = null,
        @Json(name = "kast") val kast: String? = null,
        @Json(name = "impact") val impact: String? = null,
        @Json(name = "adr") val adr: String? = null,
        @Json(name = "maps") val maps: String? = null,
        @Json(name = "round_first_kill") val roundFirstKill: String? = null,
        @Json(name = "round_awp_kill") val roundAwpKill: String? = null
    )
}
