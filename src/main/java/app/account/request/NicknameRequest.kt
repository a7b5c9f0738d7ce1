/*
 * Sends a nickname change as a POST whose body is a JSON object built from the nickname and the
 * optional cdkey_id.
 */
package app.account.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * No query parameters are passed, and a null cdkeyId still goes into the map given to the encoder.
 */
class NicknameRequest(nickname: String, cdkeyId: String?) :
    ApiRequest<BasicJsonResponse>(Method.POST, ApiEndpoints.nickname(), null, FormEncoder.toJson(
        mapOf(
            "nickname" to nickname,
            "cdkey_id" to cdkeyId
        )
    ).toByteArray())
