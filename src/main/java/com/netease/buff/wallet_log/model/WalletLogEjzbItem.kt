package com.netease.buff.wallet_log.model

import com.squareup.moshi.Json

/**
 * One movement of money on the e-pay account.
 *
 * @property createdAt when it happened, in seconds
 * @property changeAmount the amount moved, without sign; [isIncome] tells the direction
 * @property amount the account balance after it, blank when unknown
 * @property url the detail page, relative to the API host unless it starts with "https://"
 * @property count on a summary row, the number of movements it merges; null on a single movement
 */
data class WalletLogEjzbItem(
    @Json(name = "id") val id: String,
    @Json(name = "created_at") val createdAt: Long,
    @Json(name = "description") val description: String,
    @Json(name = "change") val changeAmount: String,
    @Json(name = "is_income") val isIncome: Boolean,
    @Json(name = "amount") val amount: String = "",
    @Json(name = "note") val note: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "count") val count: Int? = null
)
