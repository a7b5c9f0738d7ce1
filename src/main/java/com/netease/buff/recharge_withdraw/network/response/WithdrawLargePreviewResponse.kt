package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What a large withdrawal of some amount costs and what arrives.
 */
data class WithdrawLargePreviewResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "amount") val amount: String,
        @Json(name = "fee") val fee: String,
        @Json(name = "arrival") val arrival: String,
        /** What arrives, as the fee preview shows it. */
        @Json(name = "income") val income: String? = null,
        /** The fee before reward points took part of it. */
        @Json(name = "origin_fee") val originFee: String = fee,
        /** The most reward points that may pay this fee. */
        @Json(name = "max_reward_points") val maxRewardPoints: Int = 0
    )
}
