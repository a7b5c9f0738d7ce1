package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import cw.Validator

/**
 * 一个筛选分类：标题和其下的筛选组
 *
 * @property groups 筛选组
 * @property name 分类名
 * @property key 分类键，如 "paint_seed"、"esports"
 */
data class FilterCategory(
    @Json(name = "groups") val groups: MutableList<FilterGroup>,
    @Json(name = "name") val name: String,
    @Json(name = "key") val key: String
) {
    /** The category's title: same as [name]. */
    val title: String get() = name

    /** Same as [key]: the id of the category's filter page. */
    val id: String get() = key

    /** The category of filter configurations (key `filter_configuration`) is of its own kind. */
    val type: Type? get() = if (key == CONFIGURATION_KEY) Type.CONFIGURATION else null

    enum class Type {
        CONFIGURATION
    }

    fun isValid(): Boolean = Validator.checkList("groups", groups)

    private companion object {
        const val CONFIGURATION_KEY = "filter_configuration"
    }
}
