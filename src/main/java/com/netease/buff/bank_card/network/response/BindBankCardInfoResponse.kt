package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The card number looked up before binding: its bank, and what the binding goes on with, its [Data.channel], the
 * server's token of the card ([Data.cardToken], handed to the e-pay SDK) and the id of the binding ([Data.bindId]).
 */
class BindBankCardInfoResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {

    data class Data(
        @Json(name = "bank_id") val bankId: String? = null,
        @Json(name = "bank_name") val bankName: String? = null,
        @Json(name = "channel") val channel: String? = null,
        @Json(name = "card_token") val cardToken: String? = null,
        @Json(name = "bind_id") val bindId: String? = null
    )
}
