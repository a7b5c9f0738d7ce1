package com.netease.buff.core.model

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer of the launch config call: the [AppConfig] the app runs with.
 */
data class AppConfigResponse(@Json(name = "data") val data: AppConfig) : BaseResponse() {

    fun appConfig(): AppConfig = data
}
