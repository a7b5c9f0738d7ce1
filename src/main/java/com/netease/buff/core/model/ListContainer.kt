package com.netease.buff.core.model

import com.squareup.moshi.Json

/** A list of strings (often JSON-encoded items) wrapped in an object, to store or pass it as JSON. */
data class ListContainer(
    @Json(name = "items") val items: List<String>
)
