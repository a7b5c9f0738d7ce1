package com.netease.buff.settings_steam.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.settings_steam.network.response.SteamTradableStateResponse
import requests.SteamTradableStateApi

private class SteamTradableStateRequest {

    suspend operator fun invoke(): ValidatedResult<SteamTradableStateResponse> {
        // Takes no session cookies, and each invoke executes a new request.
        return SteamTradableStateApi().execute()
    }
}
