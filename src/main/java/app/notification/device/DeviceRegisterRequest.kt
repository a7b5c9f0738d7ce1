package app.notification.device

import app.endpoints.ApiEndpoints
import app.userinfo.config.AccountConfigStore
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder
import features.AppFeatureFlags
import api.BaseResponse

/**
 * Register the device token on the backend with the current user list.
 * Body: reg_id + other_user_ids + primary (if logged in).
 */
class DeviceRegisterRequest(deviceId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.deviceBind(),
    data = encodeRegisterBody(deviceId)
) {
    override fun shouldRetry(response: BaseResponse): Boolean = false

    companion object {
        /**
         * Encode the installations-register form body. Other user ids = [AppFeatureFlags.ids]
         * minus the current user; `primary` is only attached when logged in.
         */
        fun encodeRegisterBody(deviceId: String): ByteArray {
            // When nobody is logged in, the filter compares against null, so every id from
            // AppFeatureFlags.ids() is kept.
            val others = AppFeatureFlags.ids()
                .filter { it != AccountConfigStore.getCurrentUser()?.id }
            return FormEncoder.encode(buildMap {
                put("reg_id", deviceId)
                // An empty list leaves the key out rather than sending an empty value. Example:
                // ids a,b,c with current user b gives other_user_ids=a,c.
                if (others.isNotEmpty()) put("other_user_ids", others.joinToString(","))
                AccountConfigStore.getCurrentUser()?.id?.let { put("primary", it) }
            }).toByteArray()
        }
    }
}
