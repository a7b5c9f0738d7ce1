package com.netease.buff.core.model

import com.squareup.moshi.Json

/** A map of strings by string key wrapped in an object, to pass it on as JSON. */
data class StringOrNullMapContainer(
    @Json(name = "map") val map: Map<String, String>
)
