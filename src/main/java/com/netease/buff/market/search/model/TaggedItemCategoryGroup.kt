package com.netease.buff.market.search.model

import com.squareup.moshi.Json

/**
 * The category tabs of a tagged item picker (stickers, patches, e-sports): the filter [key] the
 * picked tab is sent under and the tabs themselves.
 */
data class TaggedItemCategoryGroup(
    @Json(name = "attribute") val key: String,
    @Json(name = "list") val categories: List<TaggedItemCategory> = emptyList()
) {
    /** The filter keys of [category]'s filter bar: its own key, else the group's. */
    fun keysFor(category: TaggedItemCategory): List<String> = listOf(category.key ?: key)

    /**
     * A tab: its [name] (or the shorter [shortName] where space is tight, or [displayName] where
     * set), its own filter [key] if any, and the [value] sent when it is picked.
     */
    data class TaggedItemCategory(
        @Json(name = "title") val name: String,
        @Json(name = "attribute") val key: String? = null,
        @Json(name = "value") val value: String? = null,
        @Json(name = "display_name") val displayName: String? = null,
        @Json(name = "short_name") val shortName: String? = null
    )
}
