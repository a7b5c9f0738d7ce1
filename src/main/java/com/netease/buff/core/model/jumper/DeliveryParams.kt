package com.netease.buff.core.model.jumper

import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/**
 * Params of the delivery page: which kind of delivery ([item]) to show, passed around as a JSON
 * object such as `{"item": "rent"}`.
 */
data class DeliveryParams(val item: DeliveryType?) {

    /** The kinds of items to deliver; [id] is the value of the params' `item`. */
    enum class DeliveryType(val id: String) {
        SELL("sell"),
        RENT("rent")
    }

    companion object {
        private val FIELDS_TYPE = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)

        /** Null for null, blank or unreadable text; an unknown kind gives params without [item]. */
        fun fromArg(raw: String?): DeliveryParams? {
            if (raw.isNullOrBlank()) return null
            @Suppress("UNCHECKED_CAST")
            val fields = runCatching { FormEncoder.fromJson(raw, FIELDS_TYPE) as? Map<String, String> }.getOrNull() ?: return null
            return DeliveryParams(DeliveryType.values().firstOrNull { it.id == fields["item"] })
        }
    }
}
