package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer to creating a buy order when a matching one already exists: [data] names the existing
 * order and its goods.
 */
class BuyOrderAlreadyThereResponse(@Json(name = "data") val data: Data = Data()) : BaseResponse() {

    data class Data(
        @Json(name = "buy_order_id") val orderId: String? = null,
        @Json(name = "goods_id") val goodsId: String? = null
    )
}
