package com.netease.buff.pay_settings.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer telling that the SMS code for the pay password was checked: the key that then sets the password
 * ([Data.authKey], the `password_token` of the password request), and whether the user's real name must be checked
 * with it first.
 */
class PayPasswordVerifyAuthCodeResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {

    data class Data(
        @Json(name = "auth_key") val authKey: String? = null,
        @Json(name = "need_real_name") val needRealName: Boolean = false
    )
}
