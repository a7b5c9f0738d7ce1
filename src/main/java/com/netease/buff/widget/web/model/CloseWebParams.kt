package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/**
 * What a web page tells the app when it asks to be closed ("closeWebView"): whether the user has
 * just authorised the Steam session or agreed to the trade terms on it.
 */
data class CloseWebParams(
    @Json(name = "steam_session_authorized") val steamSessionAuthorized: Boolean? = null,
    @Json(name = "evde_nia_trade_authorized") val evdeNiaTradeAuthorized: Boolean? = null
)
