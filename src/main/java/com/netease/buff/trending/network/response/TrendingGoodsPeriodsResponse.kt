package com.netease.buff.trending.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The periods a trending board can be shown over (a day, a week, ...), and which one the server
 * picks by default.
 */
class TrendingGoodsPeriodsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "periods") val periods: List<Period>,
        @Json(name = "default_period") val defaultPeriod: String = ""
    ) {
        /** The key of the default period. */
        val defaultKey: String get() = defaultPeriod
    }

    /** A period: its query [key], its [text] and whether it can be picked now. */
    data class Period(
        @Json(name = "key") val key: String,
        @Json(name = "text") val text: String,
        @Json(name = "disabled") val disabled: Boolean = false
    ) {
        /** The period as the leaderboard request names it. */
        val id: String get() = key

        /** The text shown on the period selector. */
        val label: String get() = text
    }
}
