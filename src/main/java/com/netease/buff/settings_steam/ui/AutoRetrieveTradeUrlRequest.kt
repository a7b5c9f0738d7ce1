package com.netease.buff.settings_steam.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.settings_steam.network.response.AutoRetrieveTradeUrlResponse
import requests.AutoRetrieveTradeUrlApi
import state.SteamSettingsState

private class AutoRetrieveTradeUrlRequest(private val state: SteamSettingsState.RetrievingInfo) {

    suspend operator fun invoke(): ValidatedResult<AutoRetrieveTradeUrlResponse> {
        // Authenticates with the RetrievingInfo session cookies, the same way the other retrieval
        // requests do.
        return AutoRetrieveTradeUrlApi(state.session.cookies).execute()
    }
}
