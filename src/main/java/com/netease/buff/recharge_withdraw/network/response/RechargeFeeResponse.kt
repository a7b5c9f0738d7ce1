package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The fee a recharge of some amount costs under a pay method (HuaBei charges one), as a text to
 * show under the amount.
 */
data class RechargeFeeResponse(@Json(name = "data") val feeInfo: FeeInfo) : BaseResponse() {

    data class FeeInfo(@Json(name = "fee_text") val feeText: String)
}
