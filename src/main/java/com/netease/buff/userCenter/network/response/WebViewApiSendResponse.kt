package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer to a call a web page asked the app to send; its data goes back to the page as it came.
 */
data class WebViewApiSendResponse(@Json(name = "data") val data: Any? = null) : BaseResponse()
