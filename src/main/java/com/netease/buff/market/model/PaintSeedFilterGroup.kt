/*
 * Holds one paint seed filter group parsed from JSON by Moshi and turns it into a generic
 * FilterGroup. The search flag decides whether the result is a search box with a hidden name or a
 * plain text group. Given items become the choices; without items, the group falls back to a
 * single placeholder choice.
 */
package com.netease.buff.market.model

import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class PaintSeedFilterGroup(
    @Json(name = "name")
    val name: String,

    @Json(name = "type")
    val key: String,

    @Json(name = "items")
    val items: List<NameValue>? = null,

    @Json(name = "search")
    val search: Boolean = false,

    @Json(name = "placeholder")
    val searchHint: String? = null,

    /** The lowest paint seed of the search box group. */
    @Json(name = "min")
    val min: Double? = null,

    /** The highest paint seed of the search box group. */
    @Json(name = "max")
    val max: Double? = null,

    /** How the paint seed page shows this group. */
    @Json(name = "style")
    val style: String? = null
) : UniqueIdentifiable {

    /**
     * If items is null, the group gets one Choice built from searchHint (or an empty string), null
     * and "paintseed". If items is present, each entry maps through toChoice with this key, so an
     * empty list yields no choices.
     */
    fun toFilterGroup(): FilterGroup {
        return FilterGroup(
            display = if (search) "" else name,
            key = key,
            choices = items?.map { it.toChoice(key) }?.toMutableList()
                ?: mutableListOf(Choice(searchHint ?: "", null, "paintseed")),
            type = if (search) FilterGroup.Type.PAINT_SEED_SEARCH_BOX.value
            else FilterGroup.Type.TEXT_GROUP.value
        )
    }

    /**
     * All three of key, name and searchHint must pass Validator under the labels type, name and
     * searchHint. Items, min, max and style are not checked.
     */
    override fun isValid(): Boolean = Validator.validate("type", key) && Validator.validate("name", name) &&
            Validator.validate("searchHint", searchHint)
}
