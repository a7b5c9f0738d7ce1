package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.BuyOrder
import com.squareup.moshi.Json

/**
 * The buy order just created (`buyOrderCreate`).
 */
class BuyOrderResponse(@Json(name = "data") val data: BuyOrder) : BaseResponse()
