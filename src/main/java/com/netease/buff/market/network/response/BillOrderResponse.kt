package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/**
 * The bill order a purchase (or an accepted bargain) created.
 */
data class BillOrderResponse(@Json(name = "data") val data: BillOrder) : BaseResponse()
