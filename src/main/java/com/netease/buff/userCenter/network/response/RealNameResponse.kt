package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.userCenter.model.RealName
import com.squareup.moshi.Json

/**
 * The answer of the real-name query.
 */
data class RealNameResponse(
    @Json(name = "data") val data: RealName
) : BaseResponse()
