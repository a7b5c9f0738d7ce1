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

    /**
     * The choices the group had when it was first reset (its page first opened), before a filter
     * page added or removed any: the config's, with those the app adds to it (the special floats'
     * date choice, GameFilters.addSpecialFloatChoice).
     */
    @delegate:Transient
    private val initialChoices: List<Choice> by lazy { choices.toList() }

    /** Puts back [initialChoices] (a filter page may have added custom ones). */
    fun reset() {
        if (choices != initialChoices) {
            choices.clear()
            choices.addAll(initialChoices)
        }
    }

    /**
     * The tag the group's picks are kept under: its filter key, so groups of the same key share
     * one picked choice when only one can be picked.
     */
    val tag: String get() = key

    /** The group's title: same as [display]. */
    val title: String get() = display

    /** A picked choice of the group can be unpicked again (back to its first choice). */
    val isSingleSelection: Boolean get() = enableUnselected

    /** The id of the choice picked when nothing else is: the group's default value. */
    val defaultChoiceId: String? get() = defaultValue

    /** Same as [sectionId]: the id the picked choices of this group are kept under. */
    val id: String get() = sectionId

    /**
     * The display title may be empty; only the key and choices are checked.
     */
    override fun isValid(): Boolean = Validator.notEmpty("attribute", key) && Validator.checkList("choices", choices)

    companion object
}
