package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of the entry that asks for the bank-deposit wallet's authorization: the item the
 * authorization is needed for.
 */
data class EjzbNeedAuthParams(
    @Json(name = "item_id") val itemId: String? = null
) {
    /** Whether the params name an item. */
    val isValid: Boolean
        get() = !itemId.isNullOrEmpty()
}
