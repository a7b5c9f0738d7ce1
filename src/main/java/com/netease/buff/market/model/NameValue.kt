package com.netease.buff.market.model

import com.netease.buff.market.search.model.Choice
import com.squareup.moshi.Json

/**
 * One option of a server-defined filter group: [name] is shown, [value] is sent.
 */
data class NameValue(
    @Json(name = "name") val name: String,
    @Json(name = "value") val value: String
) {
    /** This option as a filter choice of the attribute [key]. */
    fun toChoice(key: String): Choice = Choice(name, value, key)
}
