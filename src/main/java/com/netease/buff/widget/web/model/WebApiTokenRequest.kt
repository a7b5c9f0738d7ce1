package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/** A page's request for a one-time token to call the bridge api [api] with. */
data class WebApiTokenRequest(
    @Json(name = "token") val token: String = "",
    @Json(name = "api") val api: String = ""
)
