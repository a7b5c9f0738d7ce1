package com.netease.buff.settings_account.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What taking the avatar from Steam costs, in points; negative when the user may not do it now.
 */
data class SyncSteamAvatarPointsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "points") val points: Int = 0
    )
}
