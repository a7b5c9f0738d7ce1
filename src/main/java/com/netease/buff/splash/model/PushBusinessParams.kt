/*
 * Carries the push business type read by Moshi from the "type" JSON field. isValid accepts only a
 * non-empty type, and matchesIdType compares it with a PushBusinessType's value string.
 */
package com.netease.buff.splash.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class PushBusinessParams(
    @Json(name = "type") val type: String?,
) : UniqueIdentifiable {

    enum class PushBusinessType(override val value: String) : ValueProvider {
        REDUCE_NOTIFICATION("reduction_notification"),
    }

    fun matchesIdType(idType: PushBusinessType): Boolean {
        return type == idType.value
    }

    override fun isValid(): Boolean {
        return !type.isNullOrEmpty()
    }

}
