package com.netease.buff.account.login.model

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The countries and regions a mobile number may come from.
 */
data class SupportedCountriesResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<Country> = emptyList())

    /** A country or region: its calling [code] and its display [name]. */
    data class Country(
        @Json(name = "code") val code: String,
        @Json(name = "name") val name: String
    )
}
