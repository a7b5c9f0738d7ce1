package com.netease.buff.settings_preferences.model

import com.squareup.moshi.Json

/** A currency the server offers for prices: its code, its name and whether it is the user's. */
data class CurrencyChoice(
    @Json(name = "id") val code: String,
    @Json(name = "name") val name: String,
    @Json(name = "is_selected") val selected: Boolean = false
)
