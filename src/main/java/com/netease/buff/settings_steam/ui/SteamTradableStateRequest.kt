package com.netease.buff.settings_steam.ui

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_steam.network.response.SteamTradableStateResponse

/**
 * Whether the user's Steam account can trade. Takes no session cookies; each send asks anew.
 */
class SteamTradableStateRequest : ApiRequest<SteamTradableStateResponse>(
    requestMethod = Method.GET,
    endpoint = ApiEndpoints.steamTradableState()
)
