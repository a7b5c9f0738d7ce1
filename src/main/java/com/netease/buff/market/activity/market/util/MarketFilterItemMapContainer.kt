/*
 * Wraps a required "data" object that maps string keys to filter items.
 */
package com.netease.buff.market.activity.market.util

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarketFilterItemMapContainer(
        @param:Json(name = "data") val data: Map<String, MarketFilterItem>)
