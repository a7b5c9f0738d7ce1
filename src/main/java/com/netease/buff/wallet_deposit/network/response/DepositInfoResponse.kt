package com.netease.buff.wallet_deposit.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The deposit balance and the part of it that is locked.
 */
data class DepositInfoResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "amount") val amount: String,
        @Json(name = "locking_amount") val lockingAmount: String = "0"
    )
}
