package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.squareup.moshi.Json

/** The trade partner's Steam profile for each of several bill (or rent) orders, by order id. */
data class BillOrderBatchPartnerSteamInfoResponse(
    @Json(name = "data") val data: Map<String, P2PTradePartnerSteamInfo> = emptyMap()
) : BaseResponse()
