package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/**
 * The bought orders whose trade offers wait to be sent (`buyOrderWaitSendOffers`).
 */
class WaitSendOffersBillOrderResponse(@Json(name = "data") val data: Data = Data()) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<BillOrder> = emptyList())
}
