package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import sv.ValueProvider
import ue.UniqueIdentifiable

/**
 * JSON names differ from property names: "title" fills name and "attribute" fills key.
 */
@JsonClass(generateAdapter = true)
data class Choice(
    @Json(name = "title")
    val name: String,

    @Json(name = "value")
    val value: String? = null,

    @Json(name = "attribute")
    val key: String? = null,

    @Json(name = "url")
    val url: String? = null,

    @Json(name = "title_selected")
    val selectedName: String? = null,

    @Json(name = "type")
    val type: String? = null,

    @Json(name = "id")
    var id: String? = null,

    /** The label of a picked value (a range, a date, ...) that the filter pages show; not from the server. */
    @Transient
    val description: String? = null,

    /** The label shown for this choice once picked (a format with one `%s` for an input's value). */
    @Json(name = "display_name")
    val displayName: String? = null,
) : UniqueIdentifiable {
    /**
     * A missing or unknown type falls back to TEXT_CHOICE instead of failing.
     */
    val choiceType: Type = Type.values().find { it.value == type } ?: Type.TEXT_CHOICE

    /** Same as [key]: the filter key of this choice, which overrides its group's key. */
    val filterKey: String? get() = key

    /** The text shown for this choice: same as [name]. */
    val text: String get() = name

    /** The tag the choice is picked under: its own filter key ([key]), which overrides its group's. */
    val tag: String? get() = key

    enum class Type(override val value: String) : ValueProvider {
        TEXT_CHOICE("text"),
        PRICE_CHOICE("price"),
        ALL("all");
    }

    /**
     * Validity depends only on the title; all other fields may be absent.
     */
    override fun isValid(): Boolean = Validator.notEmpty("title", name)

    companion object
}
