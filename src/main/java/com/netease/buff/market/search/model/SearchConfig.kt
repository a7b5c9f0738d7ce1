package com.netease.buff.market.search.model

import com.squareup.moshi.Json

/**
 * The goods filter config: the filters of each game ([gameFilters], by game id), in config
 * format [version].
 */
data class SearchConfig(
    @Json(name = "version") val version: Int = 0,
    @Json(name = "games") val gameFilters: Map<String, GameFilters> = emptyMap()
)
