package com.netease.buff.wallet.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * How a frozen balance is made up: one amount for each reason the money is held.
 */
data class WalletFrozenDetailResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "frozen_types") val frozenTypes: List<FrozenType>)

    /** The money held for one reason ([name]) and a note on it. */
    data class FrozenType(
        @Json(name = "name") val name: String,
        @Json(name = "amount") val amount: String,
        @Json(name = "description") val description: String? = null
    )
}
