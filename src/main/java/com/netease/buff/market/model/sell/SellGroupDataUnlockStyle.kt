package com.netease.buff.market.model.sell

import com.squareup.moshi.Json

/**
 * How the locked items of a selling group are unlocked: the [text] the row's extra line shows for
 * them, in [color] (a "#rrggbb" colour) when given.
 */
data class SellGroupDataUnlockStyle(
    @Json(name = "text") val text: String? = null,
    @Json(name = "color") val color: String? = null
)
