package com.netease.buff.tradeUpContract.model

import com.squareup.moshi.Json

/** One earlier contract of the author, listed under a contract's detail. */
data class TradeUpContractHistory(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String? = null
)
