package com.netease.buff.recharge_withdraw.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * What an ordinary withdrawal of some amount costs and what arrives.
 */
data class WithdrawTogetherFeeResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "fee") val fee: Fee,
        @Json(name = "summary") val summary: Summary,
        /** The fee shown while the amount is typed. */
        @Json(name = "default_fee") val defaultFee: DefaultFee = DefaultFee(fee.amount)
    )

    /** The fee, and what arrives after it. */
    data class Fee(
        @Json(name = "amount") val amount: String,
        @Json(name = "income") val income: String? = null
    )

    /** The fee of the amount with no coupon. */
    data class DefaultFee(@Json(name = "fee") val fee: String)

    /** The amount withdrawn and the amount that arrives after the fee. */
    data class Summary(
        @Json(name = "amount") val amount: String,
        @Json(name = "arrival") val arrival: String
    )
}
