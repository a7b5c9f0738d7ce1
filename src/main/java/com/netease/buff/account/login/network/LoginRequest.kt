package com.netease.buff.account.login.network

import app.endpoints.ApiEndpoints
import auth.NeLoginConfigHolder
import com.netease.buff.account.login.model.Login
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Logs in with the account's [mobile] number of the country or region whose calling code is
 * [countryCode]; the login SDK's app id and token go along.
 */
class LoginRequest(mobile: String, countryCode: String = "86") : ApiRequest<Login>(
    Method.POST, ApiEndpoints.login(), null, FormEncoder.toJson(
        mapOf(
            "mobile" to mobile,
            "country_code" to countryCode,
            "app_id" to NeLoginConfigHolder.getAppId(),
            "token" to NeLoginConfigHolder.getToken2()
        )
    ).toByteArray()
)
