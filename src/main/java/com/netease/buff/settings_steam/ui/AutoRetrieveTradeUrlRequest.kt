package com.netease.buff.settings_steam.ui

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_steam.network.response.AutoRetrieveTradeUrlResponse

/**
 * Reads the trade URL from the user's Steam account and saves it. Authenticates with the
 * encrypted config of the retrieval dialog, the same way the other retrieval requests do.
 */
class AutoRetrieveTradeUrlRequest(encryptedConfig: String) : ApiRequest<AutoRetrieveTradeUrlResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.tradeUrl(),
    body = mapOf("auto" to true, "config" to encryptedConfig)
)
