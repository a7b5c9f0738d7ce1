package app.userCenter.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.QiYuAccountResponse

/**
 * Fetches the customer-service account of the user logged in with [sessionId]. Global actions run
 * only when [checkGlobalActions] is true.
 */
class QiYuAccountRequest(sessionId: String, private val checkGlobalActions: Boolean) : ApiRequest<QiYuAccountResponse>(
    Method.GET,
    ApiEndpoints.getOnlineServiceToken(),
    sessionIdOverride = sessionId
) {

    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean {
        return if (checkGlobalActions) {
            super.shouldHandleGlobalActions(response)
        } else {
            false
        }
    }
}
