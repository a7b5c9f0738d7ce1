package com.netease.buff.settings_steam.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * Whether the user's Steam account can trade: a [TradableState] value, the text to show for it
 * and a page that explains it.
 */
data class SteamTradableStateResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        /** One of the [TradableState] values; other values are unknown states. */
        @Json(name = "state") val state: String? = null,
        @Json(name = "text") val text: String? = null,
        @Json(name = "url") val url: String? = null
    )

    /** The tradable states the server names. */
    enum class TradableState(val value: String) {
        VALID("valid"),
        HOLD("hold"),
        LIMITED("limited"),
        INVALID("invalid"),
        UNKNOWN("unknown")
    }
}
