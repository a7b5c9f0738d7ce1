package com.netease.buff.settings_steam.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/**
 * Saves [tradeUrl] as the user's Steam trade URL.
 */
class UpdateTradeUrlRequest(tradeUrl: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.tradeUrl(),
    body = mapOf("trade_url" to tradeUrl)
)
