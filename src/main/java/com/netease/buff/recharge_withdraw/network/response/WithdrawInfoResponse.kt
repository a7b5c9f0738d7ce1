package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.netease.buff.recharge_withdraw.network.model.AmountLimit
import com.squareup.moshi.Json

/**
 * The limits of ordinary (little) withdrawals.
 */
data class WithdrawInfoResponse(@Json(name = "data") val data: WithdrawInfoData) : BaseResponse() {

    data class WithdrawInfoData(
        @Json(name = "bank") val bankInfo: WithdrawInfoItem,
        /** The limits of withdrawals to Alipay, when the server has them apart. */
        @Json(name = "alipay") val alipayInfo: WithdrawInfoItem? = null,
        @Json(name = "info") val info: Info = Info()
    )

    /** How the fee of a withdrawal is worked out, as a text to show. */
    data class Info(@Json(name = "fee_detail") val feeDetail: String = "")

    /** The amount range of one withdrawal and how many are left today. */
    data class WithdrawInfoItem(
        @Json(name = "amount_limit") val amountLimit: AmountLimit,
        @Json(name = "remaining_times") val remainingTimes: Int,
        /** The fee rate taken, in percent, and what it means. */
        @Json(name = "fee_take") val feeTake: Double = 0.0,
        @Json(name = "fee_take_description") val feeTakeDescription: String = ""
    )
}
