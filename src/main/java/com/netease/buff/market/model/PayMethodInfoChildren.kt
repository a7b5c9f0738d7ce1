package com.netease.buff.market.model

import com.squareup.moshi.Json

/**
 * The sub-options of a pay method, with the title of the list they are picked from.
 */
data class PayMethodInfoChildren(
    @Json(name = "title") val title: String? = null,
    @Json(name = "items") val items: List<PayMethodChildInfo> = emptyList()
)
