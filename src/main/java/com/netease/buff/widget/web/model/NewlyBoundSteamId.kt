package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/** The Steam account a web page has just bound to the user ("informNewlyBoundSteamId"). */
data class NewlyBoundSteamId(
    @Json(name = "steamid") val steamId: String = ""
)
