package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The answer to a request on several bill orders at once: for each bill order id that failed,
 * the reason. An empty map means every order went through.
 */
@JsonClass(generateAdapter = true)
data class BatchResponse(
    @Json(name = "data") val data: Map<String, String> = emptyMap()
) : BaseResponse()
