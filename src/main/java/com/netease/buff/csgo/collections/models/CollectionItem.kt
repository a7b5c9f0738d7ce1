/*
 * Holds one collection entry read from JSON through Moshi, with defaults for every field except
 * container type, and an id built from container type and value.
 */
package com.netease.buff.csgo.collections.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.paging.UniqueIdProvider
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
data class CollectionItem(
    @Json(name = "container_type")
    val containerType: String,

    @Json(name = "description")
    val description: String? = null,

    @Json(name = "icon_url")
    val iconUrl: String? = null,

    @Json(name = "name")
    val name: String = "",

    @Json(name = "new")
    val `new`: Boolean? = false,

    @Json(name = "value")
    val value: String = ""
) : UniqueIdentifiable, UniqueIdProvider {
    /**
     * Valid when any one of icon url, name or value passes the string check; all three are not
     * required.
     */
    override fun isValid(): Boolean {
        return FieldValidator.checkString("icon_url", iconUrl) || FieldValidator.checkString("name", name) || FieldValidator.checkString("value", value)
    }

    /**
     * For example, container type "case" and value "42" give "case - 42".
     */
    override val uniqueId: String get() = "$containerType - $value"
}
