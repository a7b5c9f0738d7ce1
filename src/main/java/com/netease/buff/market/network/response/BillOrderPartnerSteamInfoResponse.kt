package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The trade partner's Steam profile for one bill (or rent) order.
 */
@JsonClass(generateAdapter = true)
data class BillOrderPartnerSteamInfoResponse(
    @Json(name = "data") val data: P2PTradePartnerSteamInfo
) : BaseResponse()
