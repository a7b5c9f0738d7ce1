package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import sv.ValueProvider
import ue.UniqueIdentifiable

/**
 * key and choices have no defaults, so the generated adapter rejects JSON lacking "attribute" or
 * "list".
 */
@JsonClass(generateAdapter = true)
data class FilterGroup(
    @Json(name = "title")
    val display: String = "",

    @Json(name = "attribute")
    val key: String,

    @Json(name = "default_value")
    val defaultValue: String? = null,

    @Json(name = "list")
    val choices: MutableList<Choice>,

    @Json(name = "type")
    val type: String? = null,

    @Json(name = "enable_unselected")
    val enableUnselected: Boolean = false,

    @Json(name = "section_id")
    val originalSectionId: String? = null
) : UniqueIdentifiable {

    enum class Type(override val value: String) : ValueProvider {
        TEXT_GROUP("text"),
        PAINT_SEED_SEARCH_BOX("paint_seed_search"),
        PAINT_SEED_RANGE("paint_seed_range"),
        DEFAULT_ALL("top_all"),
        RANGE_MIN("range_min"),
        RANGE_MAX("range_max");
    }

    /**
     * A missing or unrecognised type is treated as a plain text group.
     */
    val groupType = Type.values().find { it.value == this.type } ?: Type.TEXT_GROUP

    /**
     * Without "section_id", the attribute key serves as the section.
     */
    val sectionId = originalSectionId ?: key

    /** Same as [sectionId]: the id the picked choices of this group are kept under. */
    val id: String get() = sectionId

    /**
     * The display title may be empty; only the key and choices are checked.
     */
    override fun isValid(): Boolean = Validator.notEmpty("attribute", key) && Validator.checkList("choices", choices)

    companion object
}
