package com.netease.buff.settings_steam.ui

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_steam.network.response.MakeSteamInventoryPublicResponse

/**
 * Makes the user's Steam inventory public. Sends the encrypted config of the retrieval dialog,
 * so it can only run from there.
 */
class MakeInventoryPublicRequest(encryptedConfig: String) : ApiRequest<MakeSteamInventoryPublicResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.publishInventory(),
    body = mapOf("config" to encryptedConfig)
)
