package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * Whether a withdrawal looks risky and so needs an SMS code; null counts as risky.
 */
data class AssetRiskCheckResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "has_risk") val hasRisk: Boolean? = null)
}
