package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.MARKET_SELLING]: the market's selling list, opened for [game] (the current
 * game when null) with the search [filters] and the sort order [sort].
 */
data class MarketSellingParams(
    @Json(name = "filters") val filters: Map<String, String>? = null,
    @Json(name = "game") val game: String? = null,
    @Json(name = "sort") val sort: String? = null,
)
