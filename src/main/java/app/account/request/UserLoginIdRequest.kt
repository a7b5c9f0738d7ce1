/*
 * POSTs a JSON body holding only user_login_id to the loginDeviceKick endpoint, with no query
 * parameters.
 */
package app.account.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Encodes with FormEncoder.toJson, the same encoder NicknameRequest uses.
 */
class UserLoginIdRequest(userLoginId: String) :
        ApiRequest<BasicJsonResponse>(Method.POST, ApiEndpoints.loginDeviceKick(), null, FormEncoder.toJson(
                mapOf(
                        "user_login_id" to userLoginId
                )).toByteArray())
