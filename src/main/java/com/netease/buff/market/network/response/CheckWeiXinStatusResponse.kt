package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** Whether the user follows the official WeChat account. */
data class CheckWeiXinStatusResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "followed") val followed: Boolean = false
    )
}
