package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.netease.buff.recharge_withdraw.network.model.AmountLimit
import com.squareup.moshi.Json

/**
 * The limits of ordinary (little) withdrawals.
 */
data class WithdrawInfoResponse(@Json(name = "data") val data: WithdrawInfoData) : BaseResponse() {

    data class WithdrawInfoData(@Json(name = "bank") val bankInfo: WithdrawInfoItem)

    /** The amount range of one withdrawal and how many are left today. */
    data class WithdrawInfoItem(
        @Json(name = "amount_limit") val amountLimit: AmountLimit,
        @Json(name = "remaining_times") val remainingTimes: Int
    )
}
