package com.netease.buff.settings_steam.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The trade URL the server read from the user's Steam account while retrieving the Steam settings.
 */
data class AutoRetrieveTradeUrlResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        /** Null or blank when Steam gave no trade URL. */
        @Json(name = "trade_url") val tradeUrl: String? = null
    )
}
