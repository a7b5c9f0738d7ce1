package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer telling that the SMS code for binding a card (v2) was sent, with the id of the card
 * the code verifies.
 */
class BankCardBindAuthCodeResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {

    /** The card [cardId] being bound. */
    data class Data(@Json(name = "card_id") val cardId: String? = null)
}
