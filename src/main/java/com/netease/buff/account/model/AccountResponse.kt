package com.netease.buff.account.model

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * A user's account as the server describes it.
 */
data class AccountResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        /** The user's VIP level, if any; the customer service sees it. */
        @Json(name = "vip_level") val vipLevel: Int? = null
    )
}
