package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.UserProfile
import com.squareup.moshi.Json

/** A user's profile, as their page shows it. */
data class UserProfileResponse(
    @Json(name = "data") val userProfile: UserProfile
) : BaseResponse()
