package request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.account.model.AccountResponse
import com.netease.buff.core.network.ApiRequest

/**
 * Fetches the account of the user logged in with [sessionId] (which need not be the current
 * account). Global actions run only when [checkGlobalActions] is true.
 */
class AccountRequest(sessionId: String, private val checkGlobalActions: Boolean) : ApiRequest<AccountResponse>(
    Method.GET,
    ApiEndpoints.userInfo(),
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
