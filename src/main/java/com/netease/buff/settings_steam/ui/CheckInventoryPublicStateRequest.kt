package com.netease.buff.settings_steam.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.settings_steam.network.response.CheckSteamInventoryPublicStateResponse
import requests.CheckSteamInventoryPublicStateApi

private class CheckInventoryPublicStateRequest(private val isPublic: Boolean) {

    suspend operator fun invoke(): ValidatedResult<CheckSteamInventoryPublicStateResponse> {
        // The API receives the negation of isPublic, so passing true here sends false to the
        // request.
        return CheckSteamInventoryPublicStateApi(!isPublic).execute()
    }
}
