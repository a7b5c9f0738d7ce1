package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/** A page's call of the bridge api [api]; [params] is a JSON object or its text. */
data class WebApiRequest(
    @Json(name = "api") val api: String = "",
    @Json(name = "params") val params: Any? = null
)
