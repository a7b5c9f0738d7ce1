package com.netease.buff.discovery.match.model

import com.squareup.moshi.Json

/**
 * A row of a match list. The list fills in the day's match count and marks the first match of each
 * day, above which the day header is shown.
 */
data class MatchListItem(@Json(name = "match") val match: Match) {

    @Transient
    var dateCount: DateCount? = null

    @Transient
    var isFirstOfDay: Boolean = false

    /** How many matches a day (formatted as the list formats dates) has. */
    data class DateCount(
        @Json(name = "date") val date: String,
        @Json(name = "count") val count: String? = null
    )
}
