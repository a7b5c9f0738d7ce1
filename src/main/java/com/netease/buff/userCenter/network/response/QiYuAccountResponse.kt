package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The user's account at the customer-service provider.
 */
data class QiYuAccountResponse(
    @Json(name = "data") val account: Account
) : BaseResponse() {

    data class Account(
        /** The user's id at the provider. */
        @Json(name = "uid") val id: String,
        /** The token that signs the user in there. */
        @Json(name = "token") val data: String
    )
}
