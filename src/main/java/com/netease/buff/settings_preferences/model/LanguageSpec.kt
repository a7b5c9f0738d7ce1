package com.netease.buff.settings_preferences.model

import com.squareup.moshi.Json

/** A language the server offers: its tag ([id]), its name and whether it is the one in use. */
data class LanguageSpec(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "is_selected") val isSelected: Boolean = false
)
