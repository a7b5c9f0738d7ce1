package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer telling that the card number was looked up (v2): the bank the card belongs to.
 */
class BankCardInfoResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {

    /** The card's bank, by [bankId] and [bankName]. */
    data class Data(
        @Json(name = "bank_id") val bankId: String? = null,
        @Json(name = "bank_name") val bankName: String? = null,
    )
}
