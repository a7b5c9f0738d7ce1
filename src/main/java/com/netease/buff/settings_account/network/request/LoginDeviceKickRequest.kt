package com.netease.buff.settings_account.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Logs the login [id] (one device of the login device list) out. */
class LoginDeviceKickRequest(id: String) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.loginDeviceKick(), null,
    FormEncoder.toJson(mapOf("id" to id)).toByteArray()
)
