package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/**
 * The bill orders asked for by id, in [Data.items].
 */
data class BillOrderByIdsResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<BillOrder>)
}
