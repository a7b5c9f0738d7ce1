package com.netease.buff.core.model.jumper

import android.content.Intent
import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/**
 * Params of the "my listings" (shelf) page: the search filters to apply when it opens, passed
 * around as a JSON object such as `{"search": "..."}`.
 */
data class MyListingParams(private val filters: Map<String, String>? = null) {

    fun filters(): Map<String, String>? = filters

    /** The JSON form read back by [parse]. */
    fun encode(): String = FormEncoder.toJson(filters.orEmpty(), FILTERS_TYPE)

    companion object {
        private val FILTERS_TYPE = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)

        /** Null for null, blank or unreadable text. */
        fun parse(raw: String?): MyListingParams? {
            if (raw.isNullOrBlank()) return null
            @Suppress("UNCHECKED_CAST")
            val filters = runCatching { FormEncoder.fromJson(raw, FILTERS_TYPE) as? Map<String, String> }.getOrNull() ?: return null
            return MyListingParams(filters)
        }

        fun fromIntent(intent: Intent?, key: String): MyListingParams? = parse(intent?.getStringExtra(key))
    }
}
