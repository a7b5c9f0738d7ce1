package com.netease.buff.userCenter.pay.model

import com.squareup.moshi.Json

/**
 * Whether the user authorized paying from the bank-deposit wallet, and for which Steam account:
 * a payment from it asks for the authorization first unless it is given for the paying account.
 */
data class EJZBAuthInfo(
    @Json(name = "authorized") var authorized: Boolean = false,
    @Json(name = "auth_token") var authToken: String? = null,
    /** The Steam account the authorization is for; null means any. */
    @Json(name = "steamid") val steamId: String? = null,
    /** The state of the authorization as the server names it (see auth.EjzbAuthState); null when not sent. */
    @Json(name = "auth_status") val authStatus: String? = null,
) {
    fun isAuthorized(): Boolean = authorized

    fun isAuthorizedFor(steamId: String): Boolean = this.steamId == null || this.steamId == steamId
}
