package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * One recharge or withdrawal record with the states it went through, the latest first.
 */
data class RechargeWithdrawLogDetailsResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "details") val details: Details)

    data class Details(@Json(name = "states") val states: List<String>)

    override fun isValid(): Boolean = data.details.states.isNotEmpty()
}
