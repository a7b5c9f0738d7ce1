package com.netease.buff.userCenter.model

import com.squareup.moshi.Json

/**
 * The user's real-name verification: whether it is done, and the (masked) name it was done for.
 */
data class RealName(
    @Json(name = "verified") val verified: Boolean = false,
    @Json(name = "name") val name: String? = null,
)
