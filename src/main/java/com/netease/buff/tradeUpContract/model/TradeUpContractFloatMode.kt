package com.netease.buff.tradeUpContract.model

import com.squareup.moshi.Json

/**
 * Whether a trade-up contract takes its ingredients' float values into account ([FLOAT]) or not
 * ([NO_FLOAT]).
 */
enum class TradeUpContractFloatMode {
    @Json(name = "float")
    FLOAT,

    @Json(name = "no_float")
    NO_FLOAT
}
