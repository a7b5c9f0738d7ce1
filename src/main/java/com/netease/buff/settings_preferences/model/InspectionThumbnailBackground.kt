package com.netease.buff.settings_preferences.model

import com.squareup.moshi.Json

/** A background the inspection screenshots may be drawn on: its image ([url]) and its thumbnail. */
data class InspectionThumbnailBackground(
    @Json(name = "url") val url: String,
    @Json(name = "thumbnail_url") val thumbnailUrl: String
)
