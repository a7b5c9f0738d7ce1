package com.netease.buff.market.search.model

import ui.dialog.AppInfo

/**
 * The pay preview's extra parameters for a batch purchase made under [filters]: each rule of
 * [config] whose filter key is set to one of its values (any value when the rule lists none), and
 * whose app version bounds hold, adds its preview key and value.
 */
fun buildFilterParams(config: BatchPurchaseConfig?, filters: Map<String, String>): Map<String, Any> {
    val result = mutableMapOf<String, Any>()
    val version = AppInfo.versionCode.toLong()
    config?.filterToPayPreviewArgs?.forEach { rule ->
        val value = filters[rule.filterKey] ?: return@forEach
        if (rule.filterValues != null && value !in rule.filterValues) return@forEach
        if (rule.versionMin != null && version < rule.versionMin) return@forEach
        if (rule.versionMax != null && version > rule.versionMax) return@forEach
        rule.previewValue?.let { result[rule.previewKey] = it }
    }
    return result
}

/** Same as [buildFilterParams]: the batch buy's pay preview parameters for [filters]. */
fun toRequestFilters(config: BatchPurchaseConfig?, filters: Map<String, String>): Map<String, Any> = buildFilterParams(config, filters)
