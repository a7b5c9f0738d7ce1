package com.netease.buff.settings_steam.network.response

import api.BaseResponse
import com.netease.buff.core.model.config.PromptTextConfig
import com.squareup.moshi.Json

/**
 * The answer to setting the user's Steam API key automatically. With the code
 * "Need Manual Set Api Key" the [data] still carries the key to set by hand; with a family view
 * limit the server sends [promptText] to show.
 */
data class AutoSetApiKeyResponse(
    @Json(name = "data") val data: Data? = null,
    @Json(name = "prompt_text") val promptText: PromptTextConfig? = null
) : BaseResponse() {

    data class Data(
        @Json(name = "api_key") val apiKey: String? = null
    )
}
