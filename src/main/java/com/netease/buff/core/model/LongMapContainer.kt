package com.netease.buff.core.model

import com.squareup.moshi.Json

/** A map of longs by string key wrapped in an object, to store it as JSON and change it in place. */
data class LongMapContainer(
    @Json(name = "map") val map: MutableMap<String, Long>
)
