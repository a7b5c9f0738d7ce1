package com.netease.buff.settings_steam.ui

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_steam.network.response.CheckSteamInventoryPublicStateResponse
import http.NameValuePair

/**
 * Whether the user's Steam inventory is public. With [forceRefresh] the server asks Steam again
 * instead of answering from what it knows.
 */
class CheckInventoryPublicStateRequest(forceRefresh: Boolean) : ApiRequest<CheckSteamInventoryPublicStateResponse>(
    requestMethod = Method.GET,
    endpoint = ApiEndpoints.steamInventoryPublicState(),
    params = arrayOf(NameValuePair("force", if (forceRefresh) "1" else "0"))
)
