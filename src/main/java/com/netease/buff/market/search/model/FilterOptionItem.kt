package com.netease.buff.market.search.model

import com.squareup.moshi.Json

/**
 * A filter configuration the user saved: its [name], the filters it applies ([value], filter key
 * to value) and whether it is pinned as a shortcut ([isShortcut]).
 */
data class FilterOptionItem(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "value") val value: Map<String, String> = emptyMap(),
    @Json(name = "short_cut") var isShortcut: Boolean = false
) {
    /** Same as [id]. */
    val key: String get() = id

    /** Same as [value]: the filters of the configuration. */
    val filters: Map<String, String> get() = value
}
