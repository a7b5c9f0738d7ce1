package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Steam profile of the bot on the other side of a trade, refreshed.
 */
@JsonClass(generateAdapter = true)
data class TradePartnerSteamInfoResponse(
    @Json(name = "data") val data: P2PTradePartnerSteamInfo
) : BaseResponse()
