package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.tradeCenter.model.Trade
import com.squareup.moshi.Json

/** The user's pending Steam trades (`/api/market/steam_trade`), each with its assets and goods. */
class TradesResponse(@Json(name = "data") val data: List<Trade> = emptyList()) : BaseResponse() {

    fun trades(): List<Trade> = data

    /** Valid when every trade holds what the trade list needs. */
    override fun isValid(): Boolean = data.all { it.isValid() }
}
