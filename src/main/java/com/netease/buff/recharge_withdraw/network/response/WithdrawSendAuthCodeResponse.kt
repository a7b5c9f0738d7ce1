package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The (masked) mobile number a withdrawal SMS code was sent to.
 */
data class WithdrawSendAuthCodeResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "mobile") val mobile: String)
}
