package com.netease.buff.settings_steam.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * Whether the user's Steam inventory is public (`/api/market/steam_inventory/public_state`).
 */
data class CheckSteamInventoryPublicStateResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "is_public") val isPublic: Boolean = false
    )
}
