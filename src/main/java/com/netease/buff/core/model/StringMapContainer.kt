package com.netease.buff.core.model

import com.squareup.moshi.Json

/** A string map wrapped in an object, to store it as JSON and change it in place. */
data class StringMapContainer(
    @Json(name = "map") val map: MutableMap<String, String>
)
