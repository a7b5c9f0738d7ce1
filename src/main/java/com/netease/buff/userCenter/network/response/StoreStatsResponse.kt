package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What the user's store sold: the totals of each period, their growth on the period before, and
 * the daily history keyed by timestamp (as text).
 */
data class StoreStatsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    /** A sales total: the amount (a price, as text) and the number of items. */
    data class Amount(
        @Json(name = "amount") val amount: String = "0",
        @Json(name = "count") val count: Int = 0
    )

    /** The growth on the period before, as fractions; null when there is nothing to compare. */
    data class Growth(
        @Json(name = "amount") val amount: Float? = null,
        @Json(name = "count") val count: Float? = null
    )

    data class Data(
        @Json(name = "today") val today: Amount = Amount(),
        @Json(name = "today_growth") val todayGrowth: Growth? = null,
        @Json(name = "yesterday") val yesterday: Amount = Amount(),
        @Json(name = "yesterday_growth") val yesterdayGrowth: Growth? = null,
        @Json(name = "week") val week: Amount = Amount(),
        @Json(name = "week_growth") val weekGrowth: Growth? = null,
        @Json(name = "month") val month: Amount = Amount(),
        @Json(name = "month_growth") val monthGrowth: Growth? = null,
        @Json(name = "overall") val overall: Amount = Amount(),
        @Json(name = "history") val history: Map<String, Amount> = emptyMap()
    )
}
