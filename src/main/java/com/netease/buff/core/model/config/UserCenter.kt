package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "user_center_370" block of the launch config ([com.netease.buff.core.model.AppDataConfig]):
 * the groups of entries the user center page lists, in order. Empty until the server sends some.
 */
data class UserCenter(
    @Json(name = "groups") val groups: List<UserCenterGroup> = emptyList()
)
