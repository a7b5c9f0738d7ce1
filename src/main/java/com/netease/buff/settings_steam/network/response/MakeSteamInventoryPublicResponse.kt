package com.netease.buff.settings_steam.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The state of the user's Steam inventory privacy after the app asked to make it public.
 */
data class MakeSteamInventoryPublicResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "is_public") val isPublic: Boolean = false
    )
}
