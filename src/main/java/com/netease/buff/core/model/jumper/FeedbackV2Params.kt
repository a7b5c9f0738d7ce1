package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/** Params of a link to the feedback centre: [vipOnly] asks for the centre of verified users. */
data class FeedbackV2Params(
    @Json(name = "vip_only") val vipOnly: Boolean? = null
) {
    /** Only params that say which centre to open decide it. */
    val isValid: Boolean
        get() = vipOnly != null
}
