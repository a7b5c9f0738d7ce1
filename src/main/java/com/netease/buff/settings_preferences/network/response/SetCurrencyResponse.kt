package com.netease.buff.settings_preferences.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The currency the user's prices are now shown in. */
data class SetCurrencyResponse(@Json(name = "data") val currencyInfo: Currency) : BaseResponse() {

    /** A currency: its code ([id]), name, rate from the default currency and symbol. */
    data class Currency(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String,
        @Json(name = "rate_base_cny") val rate: Double,
        @Json(name = "symbol") val symbol: String,
        @Json(name = "symbol_position") val symbolPosition: String? = null
    )
}
