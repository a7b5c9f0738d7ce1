package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/**
 * The bill orders of one batch purchase (`batchBuyHistory`).
 */
class BatchOrderDetailHistoryResponse(@Json(name = "data") val data: Data = Data()) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<BillOrder> = emptyList())
}
