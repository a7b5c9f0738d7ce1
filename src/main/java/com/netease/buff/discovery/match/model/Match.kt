/*
 * Moshi decodes a match and its two sides from JSON. The defaults let a match with only an id
 * decode, with start time 0, an empty status and a line-up whose sides are both null. The extra
 * getters only alias stored fields.
 */
package com.netease.buff.discovery.match.model

import app.match.mode.MatchStatus
import com.squareup.moshi.Json

/**
 * An e-sports match: its two teams, start time (seconds) and state, and the event it belongs to.
 */
data class Match(
    @Json(name = "id") val id: String,
    @Json(name = "start_time") val startTime: Long = 0L,
    @Json(name = "status") val statusValue: String = "",
    @Json(name = "line_up") val lineUps: LineUps = LineUps(),
    @Json(name = "event_id") val eventId: String? = null,
    @Json(name = "event_name") val eventName: String? = null,
    @Json(name = "event_icon") val eventIcon: String? = null,
    @Json(name = "event_clickable") val isClickable: Boolean = false
) {
    val status: String get() = statusValue

    val lineUp: LineUps get() = lineUps

    /**
     * An exact, case-sensitive comparison of the raw status text with the LIVE value.
     */
    val isLive: Boolean get() = statusValue == MatchStatus.LIVE.value

    /** The teams on the left and the right side. */
    data class LineUps(
        @Json(name = "left") val left: Team? = null,
        @Json(name = "right") val right: Team? = null
    ) {
        val leftTeam: Team? get() = left
        val rightTeam: Team? get() = right
    }

    /**
     * Every team field may be null and the score is text, so a side can be shown without a score.
     */
    data class Team(
        @Json(name = "team_id") val teamId: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "logo") val logoUrl: String? = null,
        @Json(name = "score") val score: String? = null
    ) {
        val logo: String? get() = logoUrl
    }
}
