package com.netease.buff.market.search.network.response

import api.BaseResponse
import com.netease.buff.market.search.model.SteamAccountInfo
import com.squareup.moshi.Json

/**
 * The Steam accounts bound to the user, and how many the user may bind.
 */
data class BoundSteamInfoResponse(
    @Json(name = "data") val data: BindInfo
) : BaseResponse() {

    fun bindInfo(): BindInfo = data

    data class BindInfo(
        @Json(name = "items") val items: List<SteamAccountInfo> = emptyList(),
        /** How many accounts the user may bind. */
        @Json(name = "bind_count") val bindCountValue: Int? = null,
        /** How many accounts a Plus member may bind. */
        @Json(name = "plus_bind_count") val plusBindCountValue: Int? = null
    ) {
        fun accounts(): List<SteamAccountInfo> = items

        fun bindCount(): Int? = bindCountValue

        fun plusBindCount(): Int? = plusBindCountValue
    }
}
