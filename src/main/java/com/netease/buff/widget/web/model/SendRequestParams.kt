package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/**
 * A call a web page asks the app to send for it ("send_request"): [method] to [domain] with
 * [params]; the answer goes back through the page script [callback], where "@response_json"
 * stands for the answer.
 */
data class SendRequestParams(
    @Json(name = "domain") val domain: String = "",
    @Json(name = "method") val method: String = "GET",
    @Json(name = "params") val params: Map<String, String> = emptyMap(),
    @Json(name = "callback") val callback: String = ""
)
