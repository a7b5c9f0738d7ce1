package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/**
 * The bill orders an action made (a supply to a buy order makes one per item supplied).
 */
data class BillOrdersResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    val billOrders: List<BillOrder>
        get() = data.items

    data class Data(@Json(name = "items") val items: List<BillOrder> = emptyList())
}
