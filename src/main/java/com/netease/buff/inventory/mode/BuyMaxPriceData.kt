package com.netease.buff.inventory.mode

import com.squareup.moshi.Json

/**
 * The highest buy-order price for one asset of the fast-supply inventory; [onlyAutoAccept] tells
 * whether only the buy orders that accept automatically were counted.
 */
data class BuyMaxPriceData(
    @Json(name = "assetid") val assetId: String,
    @Json(name = "price") val price: String?,
    @Json(name = "only_auto_accept") val onlyAutoAccept: Boolean = false
)
