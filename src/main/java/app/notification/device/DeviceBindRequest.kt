/*
 * Posts a form-encoded body with reg_id and user_id to the address from
 * ApiEndpoints.deviceUnbind(), sending under the given sessionId instead of the default session,
 * and reads the reply as BasicJsonResponse.
 */
package app.notification.device

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder
import api.BaseResponse

/**
 * Sends the device token together with a user id to the backend.
 */
class DeviceBindRequest(deviceId: String, uid: String, sessionId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.deviceUnbind(),
    data = FormEncoder.encode(mapOf(
        "reg_id" to deviceId,
        "user_id" to uid
    )).toByteArray(),
    sessionIdOverride = sessionId
) {
    /**
     * Always false, so no response is retried through this hook.
     */
    override fun shouldRetry(response: BaseResponse): Boolean = false
}
