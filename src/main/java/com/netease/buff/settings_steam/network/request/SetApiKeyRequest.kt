package com.netease.buff.settings_steam.network.request

import app.account.AccountUrls
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/**
 * Saves [apiKey], typed by the user, as the Steam Web API key of the user's Steam account.
 */
class SetApiKeyRequest(apiKey: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    endpoint = AccountUrls.apiKeyUrl,
    body = mapOf("api_key" to apiKey)
)
