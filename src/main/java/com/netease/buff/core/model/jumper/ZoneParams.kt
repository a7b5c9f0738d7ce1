package com.netease.buff.core.model.jumper

import com.netease.buff.market.model.HomePageItem
import com.squareup.moshi.Json
import zone.ZoneStyle

/**
 * Params of [Entry.Type.ZONE] (and of market-rent entries): a themed goods list. [style] names the
 * zone (its filter key is `zone.<style>` unless [searchConfig] names another), [apiPath] the list's
 * API path, [typeValue] whether it lists sell orders or goods. [filterCategory] and [filters] are
 * the filters the list opens with; [name] the zone's name for analytics.
 */
data class ZoneParams(
    @Json(name = "style") val style: String,
    @Json(name = "api") val apiPath: String,
    @Json(name = "type") val typeValue: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "search_config") val searchConfig: String? = null,
    @Json(name = "filter_category") val filterCategory: String? = null,
    @Json(name = "filters") val filters: Map<String, String>? = null,
    @Json(name = "game") val game: String? = null,
) {
    /** The kind of zone [style] names; null for a style this app does not know. */
    val styleType: ZoneStyle?
        get() = ZoneStyle.from(style)

    /** What the zone lists; null for a type this app does not know. */
    val type: HomePageItem.ItemType?
        get() = HomePageItem.ItemType.entries.firstOrNull { it.value == typeValue }
}
