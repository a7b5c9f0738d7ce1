package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The wallet's notice: its text and the id the user dismisses it by. */
data class WalletNotificationResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "text") val text: String? = null
    )
}
