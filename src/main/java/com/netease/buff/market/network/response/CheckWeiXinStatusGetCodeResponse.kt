package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The code the user sends to the official WeChat account, and how many seconds it stays valid. */
data class CheckWeiXinStatusGetCodeResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "code") val code: String,
        @Json(name = "expire_time") val expireTime: Int
    )
}
