package com.netease.buff.settings_steam.ui

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_steam.network.response.AutoSetApiKeyResponse

/**
 * Sets the user's Steam API key from their Steam account. Sends the encrypted config of the
 * retrieval dialog.
 */
class AutoSetApiKeyRequest(encryptedConfig: String) : ApiRequest<AutoSetApiKeyResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.steamApiKey(),
    body = mapOf("auto" to true, "config" to encryptedConfig)
)
