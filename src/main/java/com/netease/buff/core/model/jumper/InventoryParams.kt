package com.netease.buff.core.model.jumper

import android.content.Intent
import android.os.Bundle
import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/**
 * Params of the inventory page: the search filters to apply when it opens, e.g.
 * `{"state": "can_auction"}`. Passed around as that JSON object.
 */
data class InventoryParams(val filters: MutableMap<String, String>? = null) {

    /** The JSON form read back by [parse]. */
    fun encode(): String = FormEncoder.toJson(filters.orEmpty(), FILTERS_TYPE)

    /** Reads params from fragment arguments. */
    object Converter {
        fun fromBundle(bundle: Bundle?, key: String): InventoryParams? = parse(bundle?.getString(key))
    }

    companion object {
        private val FILTERS_TYPE = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)

        /** Null for null, blank or unreadable text. */
        fun parse(raw: String?): InventoryParams? {
            if (raw.isNullOrBlank()) return null
            @Suppress("UNCHECKED_CAST")
            val filters = runCatching { FormEncoder.fromJson(raw, FILTERS_TYPE) as? Map<String, String> }.getOrNull() ?: return null
            return InventoryParams(filters.toMutableMap())
        }

        fun fromIntent(intent: Intent?, key: String): InventoryParams? = parse(intent?.getStringExtra(key))
    }
}
