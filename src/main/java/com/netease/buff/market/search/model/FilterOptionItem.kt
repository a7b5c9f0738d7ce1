package com.netease.buff.market.search.model

import android.content.Context
import app.market.filterconfig.FilterConfigurationItem
import com.netease.buff.market.search.filter.FilterHelper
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

    companion object {
        /**
         * The rows of the saved configurations [options]. Each row lists, by filter category of
         * [filterHelper], the names of the choices its filters pick (the raw value where no
         * choice matches), e.g. "Exterior: Factory New/Minimal Wear".
         */
        fun toConfigurationItems(context: Context, options: List<FilterOptionItem>, filterHelper: FilterHelper): MutableList<FilterConfigurationItem> =
            options.map { option ->
                val pages = filterHelper.filterCategoryWrappers.mapNotNull { wrapper ->
                    val names = wrapper.filterCategory.groups.flatMap { group ->
                        val picked = option.value[group.key]?.split(",") ?: return@flatMap emptyList()
                        picked.map { value -> group.choices.firstOrNull { it.value == value }?.name ?: value }
                    }.filter { it.isNotBlank() }.distinct()
                    if (names.isEmpty()) null else DisplayPageInfo("${wrapper.filterCategory.name}: ${names.joinToString("/")}")
                }
                FilterConfigurationItem(option.id, option.name, option.isShortcut, option.value, pages)
            }.toMutableList()
    }
}
