package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The goods filter config of the Android app, as the server sends it.
 */
class FilterConfigResponse(
    @Json(name = "data")
    val data: Map<String, Any?> = emptyMap()
) : BaseResponse()
