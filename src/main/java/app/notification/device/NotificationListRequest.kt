/*
 * Issues a GET to ApiEndpoints.notification() and parses the reply as NotificationResponse,
 * passing sessionIdOverride through to ApiRequest unchanged.
 */
package app.notification.device

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.notification.model.NotificationResponse
import api.BaseResponse

/**
 * Fetches the list of notifications from the server.
 */
class NotificationListRequest(sessionIdOverride: String?) : ApiRequest<NotificationResponse>(
    Method.GET,
    ApiEndpoints.notification(),
    sessionIdOverride = sessionIdOverride
) {
    init {
        // Runs after the ApiRequest constructor, so this replaces any policy the base class set.
        retryPolicy = TimeoutRetryPolicy.defaultPolicy()
    }

    /**
     * Always false, whatever the response.
     */
    override fun shouldRetry(response: BaseResponse): Boolean = false
}
