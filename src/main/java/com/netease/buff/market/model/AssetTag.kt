package com.netease.buff.market.model

import appcontext.AppContextHolder
import com.netease.buff.R
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup
import com.squareup.moshi.Json

/**
 * An asset tag category of a goods (`asset_tags` of the goods info): a type-1 tag is one filter
 * whose [items] are its choices; a type-2 tag holds one such filter per item. Items are tags
 * themselves, so [items] of an item are its own choices.
 */
data class AssetTag(
    @Json(name = "type") val type: Int = 1,
    @Json(name = "name") val name: String = "",
    @Json(name = "key") val key: String = "",
    @Json(name = "category") val category: String? = null,
    @Json(name = "id") val id: Int? = null,
    @Json(name = "display") val displayName: String? = null,
    @Json(name = "value") val value: String? = null,
    @Json(name = "items") val items: List<AssetTag> = emptyList()
) {
    /** The text to show: [displayName], else [name]. */
    val display: String get() = displayName ?: name

    /**
     * The filter group of this tag: one choice per item (its value, else its id, else its key),
     * headed by an "all" choice when [addAllChoice].
     */
    fun toFilterGroup(addAllChoice: Boolean): FilterGroup {
        val choices = items.map { Choice(it.display, it.value ?: it.id?.toString() ?: it.key, key) }.toMutableList()
        if (addAllChoice) {
            choices.add(0, Choice(AppContextHolder.get().getString(R.string.all), null, key))
        }
        return FilterGroup(display = name, key = key, choices = choices)
    }
}
