package com.netease.buff.settings_steam.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.settings_steam.network.response.AutoSetApiKeyResponse
import requests.AutoSetApiKeyApi
import state.SteamSettingsState

private class AutoSetApiKeyRequest(private val state: SteamSettingsState.RetrievingInfo) {

    suspend operator fun invoke(): ValidatedResult<AutoSetApiKeyResponse> {
        // Sends the cookies from the RetrievingInfo session.
        return AutoSetApiKeyApi(state.session.cookies).execute()
    }
}
