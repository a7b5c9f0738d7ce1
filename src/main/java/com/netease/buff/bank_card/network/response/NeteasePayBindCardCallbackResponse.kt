package com.netease.buff.bank_card.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.BankCard
import com.squareup.moshi.Json

/**
 * The answer to the e-pay SDK binding callback: the card that is now bound.
 */
data class NeteasePayBindCardCallbackResponse(@Json(name = "data") val bindResult: BindResult) : BaseResponse() {

    data class BindResult(@Json(name = "card") val bankCard: BankCard)
}
