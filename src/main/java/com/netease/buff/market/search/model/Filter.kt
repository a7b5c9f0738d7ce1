package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import ue.UniqueIdentifiable

/**
 * One filter of a page's pool in [GameFilters]: the category it shows ([categoryKey]), how
 * ([config]), for which app versions ([minVersion] to [maxVersion], inclusive), and the groups
 * and choices (by group id) it leaves out of that category.
 */
data class Filter(
    @Json(name = "category") val categoryKey: String,
    @Json(name = "config") val config: FilterCategoryConfig = FilterCategoryConfig(),
    @Json(name = "min_version") val minVersion: Int = 0,
    @Json(name = "max_version") val maxVersion: Int = Int.MAX_VALUE,
    @Json(name = "exclude_groups") val excludeGroups: List<String> = emptyList(),
    @Json(name = "exclude_choices") val excludeChoices: Map<String, List<String>> = emptyMap()
) : UniqueIdentifiable {

    /** The server's `type` of the filter ([FilterCategoryConfig.Type.value]). */
    val type: String get() = config.filterType.value

    override fun isValid(): Boolean = categoryKey.isNotBlank()
}
