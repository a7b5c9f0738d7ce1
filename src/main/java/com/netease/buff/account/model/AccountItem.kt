package com.netease.buff.account.model

import com.squareup.moshi.Json

/**
 * One logged-in account of the account switcher, as stored on the device: its session, its user,
 * whether it is hidden (a hidden first item means nobody is logged in) and the Steam cookies saved
 * for it while another account is in use (site URL -> cookie name -> value).
 */
data class AccountItem(
    @Json(name = "session_id") val sessionId: String?,
    @Json(name = "user") val user: User?,
    @Json(name = "hidden") val hidden: Boolean? = null,
    @Json(name = "cookies") val cookies: Map<String, Map<String, String>>? = null,
)
