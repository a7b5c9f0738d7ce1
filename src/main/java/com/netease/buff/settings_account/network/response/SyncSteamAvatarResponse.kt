package com.netease.buff.settings_account.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The user's avatar after it was taken from their Steam profile. */
data class SyncSteamAvatarResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "avatar") val avatarUrl: String? = null
    )
}
