package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The orders that could not be taken off sale, each with the server's error code. */
data class CancelOrdersResponse(
    @Json(name = "data") val failures: Map<String, String> = emptyMap()
) : BaseResponse()
