/*
 * Holds one filter option read from JSON, with value, name and display price; each field defaults
 * to null when it is absent.
 */
package com.netease.buff.market.activity.market.util

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarketFilterItem(
        @param:Json(name = "value") var value: String? = null,
        @param:Json(name = "name") var name: String? = null,
        @param:Json(name = "display_price") val displayPrice: String? = null)
