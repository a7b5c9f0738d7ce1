package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "inventory" block of the launch config ([com.netease.buff.core.model.AppDataConfig]): per
 * game, whether the new listing page ([newListingPage]) and the new change-price page
 * ([newChangePricePage]) replace the selling screen. The app keeps them in
 * [com.netease.buff.core.PersistentConfig.Keys].
 */
data class InventoryConfig(
    @Json(name = "new_listing_page") val newListingPage: Map<String, Boolean>? = null,
    @Json(name = "new_change_price_page") val newChangePricePage: Map<String, Boolean>? = null,
)
