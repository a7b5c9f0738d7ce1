/*
 * Provides endpoint URLs for account and Steam trade settings. Each property is a getter, so every
 * read calls ApiUrlBuilder again instead of holding a string built once.
 */
package app.account

import com.netease.buff.core.ApiUrlBuilder

object AccountUrls {
    val tradeUrl: String
        get() = ApiUrlBuilder.apiUrl("/account/api/trade_url")

    val apiKeyUrl: String
        get() = ApiUrlBuilder.apiUrl("/account/api/api_key")

    val inventoryPublicStateUrl: String
        get() = ApiUrlBuilder.apiUrl("/api/market/steam_inventory/public_state")

    val publishInventoryUrl: String
        get() = ApiUrlBuilder.apiUrl("/account/api/publish_inventory")

    /**
     * Unlike the others, this points at a help page built with webUrl rather than an API path.
     */
    val settingsCheckFailedUrl: String
        get() = ApiUrlBuilder.webUrl("/m/help#N_settings_check_failed")

    val steamApiKeyUrl: String
        get() = ApiUrlBuilder.apiUrl("/account/api/steam_api_key")

    val steamTradeUrl: String
        get() = ApiUrlBuilder.apiUrl("/api/market/steam/trade_url")
}
