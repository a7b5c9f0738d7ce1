package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * 出租信息：日租金与可租天数范围
 */
data class RentOrder(
    @Json(name = "unit_price") var unitPrice: String,
    @Json(name = "min_day") val minDays: Int,
    @Json(name = "max_day") var maxDays: Int
) {
    /** The deposit the renter pays; set by a price change. */
    @Json(name = "deposit")
    var deposit: String? = null

    /** The range of days the item can be rented for, e.g. "1-8". */
    fun durationText(): String = if (minDays == maxDays) "$maxDays" else "$minDays-$maxDays"

    /** The longest rent, in days. */
    fun durationDays(): Int = maxDays

    /** The shortest rent, in days. */
    fun rentDays(): Int = minDays

    /** The price of a day of rent. */
    fun rentText(): String = unitPrice
}
