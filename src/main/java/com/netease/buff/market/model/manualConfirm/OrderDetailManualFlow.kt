/*
 * Holds one step of a manual order flow, parsed from JSON by Moshi. Its status is worked out from
 * which optional time and color fields are present, and it counts as valid based only on its text.
 */
package com.netease.buff.market.model.manualConfirm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class OrderDetailManualFlow(@Json(name = "text") val text: String,
                                 @Json(name = "finish_time") val finishTimeSeconds: Long? = null,
                                 @Json(name = "expire_time") val expireTimeoutSeconds: Long? = null,
                                 @Json(name = "highlight_color") val highLightColor: String? = null) : UniqueIdentifiable {
    enum class Status {
        FINISHED,
        ONGOING,
        UNDONE,
        UNKNOWN
    }

    /**
     * Computed once, on first read, and the first matching branch wins. So a finish time with no
     * expire time gives FINISHED even when a color is set. An expire time with no color always
     * falls through to UNKNOWN.
     */
    val status: Status by lazy {
        when {
            finishTimeSeconds != null && expireTimeoutSeconds == null -> Status.FINISHED
            highLightColor != null -> Status.ONGOING
            finishTimeSeconds == null && expireTimeoutSeconds == null -> Status.UNDONE
            else -> Status.UNKNOWN
        }
    }

    override fun isValid(): Boolean {
        return Validator.validate("text", text)
    }
}
