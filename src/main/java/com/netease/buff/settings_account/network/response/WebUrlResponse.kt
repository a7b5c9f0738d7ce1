package com.netease.buff.settings_account.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** A web page of the account service (mobile binding, user centre) to open for the user. */
data class WebUrlResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "url") val url: String
    )
}
