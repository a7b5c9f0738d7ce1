package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json

/**
 * Params of [Entry.Type.USER_STORE]: whose store, and where the link came from.
 */
data class UserStoreParams(
    @Json(name = "user_id") val userId: String,
    @Json(name = "origin") val origin: String? = null,
)
