package com.netease.buff.usershow.network.model

import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json

/** The author of a user show, as the show's "user_info" holds it. */
data class UserShowUserInfo(
    @Json(name = "user") val user: BasicUser
)
