package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The result of cancelling buy orders: [failed] maps each buy order that could not be cancelled
 * to the reason.
 */
class BuyOrderCancellationResponse(@Json(name = "data") val data: Data = Data()) : BaseResponse() {

    data class Data(@Json(name = "failed") val failed: Map<String, String> = emptyMap()) {

        /** Why [orderId] was not cancelled; null when it was. */
        fun getFailedReason(orderId: String): String? = failed[orderId]
    }
}
