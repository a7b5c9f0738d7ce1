package com.netease.buff.tradeUpContract.network.response

import api.BaseResponse
import com.netease.buff.tradeUpContract.model.TradeUpContractItem
import com.squareup.moshi.Json

/** One trade-up contract with its ingredients and outcomes. */
class TradeUpContractDetailResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "contract") val contract: TradeUpContractItem)
}
