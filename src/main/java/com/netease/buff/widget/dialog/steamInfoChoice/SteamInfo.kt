package com.netease.buff.widget.dialog.steamInfoChoice

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A Steam profile as the "which one is yours" check shows it: name, level, avatar and account age.
 */
@JsonClass(generateAdapter = true)
data class SteamInfo(
    @Json(name = "steam_name") val steamName: String?,
    @Json(name = "steam_level") val steamLevel: String?,
    @Json(name = "steam_avatar") val steamAvatar: String?,
    @Json(name = "steam_age") val steamAge: String?
)
