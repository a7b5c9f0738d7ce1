package com.netease.buff.speculation.model

import com.squareup.moshi.Json

/** The goods of a row of the speculation ranking ([speculation.SpeculationRankInfo]). */
data class SpeculationGoodsInfo(
    @Json(name = "id") val id: String,
    @Json(name = "game") val game: String,
    @Json(name = "name") val name: String,
    @Json(name = "icon_url") val iconUrl: String = ""
)
