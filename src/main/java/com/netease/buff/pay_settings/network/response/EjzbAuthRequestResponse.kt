package com.netease.buff.pay_settings.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer telling that the e-pay account authorisation was asked for: the SMS code went to the
 * user, and [Data.authId] names the authorisation the code verifies.
 */
class EjzbAuthRequestResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {

    /** The authorisation [authId] waiting for its SMS code. */
    data class Data(@Json(name = "auth_id") val authId: String? = null)
}
