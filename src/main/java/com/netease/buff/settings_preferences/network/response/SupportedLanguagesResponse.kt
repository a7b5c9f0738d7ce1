package com.netease.buff.settings_preferences.network.response

import api.BaseResponse
import com.netease.buff.settings_preferences.model.LanguageSpec
import com.squareup.moshi.Json

/** The languages the server can answer in. */
data class SupportedLanguagesResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "items") val languages: List<LanguageSpec> = emptyList()
    )
}
