package com.netease.buff.settings_steam.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.settings_steam.network.response.MakeSteamInventoryPublicResponse
import requests.MakeSteamInventoryPublicApi
import state.SteamSettingsState

private class MakeInventoryPublicRequest(private val state: SteamSettingsState.RetrievingInfo) {

    suspend operator fun invoke(): ValidatedResult<MakeSteamInventoryPublicResponse> {
        // Sends the cookies of the session held in RetrievingInfo, so it can only run from that
        // state.
        return MakeSteamInventoryPublicApi(state.session.cookies).execute()
    }
}
