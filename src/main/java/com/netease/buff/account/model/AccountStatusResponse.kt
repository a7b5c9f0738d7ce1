/*
 * Parses the account status reply with Moshi and derives one flag from its raw state string. Every
 * reply counts as valid, so no field is checked.
 */
package com.netease.buff.account.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import api.BaseResponse

import sv.ValueProvider

@JsonClass(generateAdapter = true)
data class AccountStatusResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /**
     * Set once at construction by string comparison, so "0" gives true; any other code, known or
     * unknown, gives false.
     */
    val loggedOut: Boolean = data.state == LoginState.STATE_LOGOUT.value

    override fun isValid() = true

    @JsonClass(generateAdapter = true)
    data class Data(@Json(name = "state") val state: String)

    enum class LoginState(override val value: String) : ValueProvider {
        STATE_LOGOUT("0"),
        STATE_LOGGED_IN_WITHOUT_URS_OR_AGREEMENT("1"),
        STATE_LOGGED_IN("2"),
        STATE_LOGGED_IN_FROZEN("3");
    }
}
