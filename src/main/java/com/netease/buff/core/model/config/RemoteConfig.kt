package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * Settings of the screens that the server may change, with the defaults used until it does.
 */
data class RemoteConfig(@Json(name = "market") val market: Market = Market()) {

    /** Settings of the market screens. */
    data class Market(@Json(name = "buy_history") val buyHistory: BuyHistory = BuyHistory())

    /**
     * The purchase history: once a game's pending order count reaches [largePageThreshold],
     * pages hold [largePageSize] orders (never fewer than 20).
     */
    data class BuyHistory(
        @Json(name = "large_page_threshold") val largePageThreshold: Int = 10,
        @Json(name = "large_page_size") val largePageSize: Int = 50
    )
}
