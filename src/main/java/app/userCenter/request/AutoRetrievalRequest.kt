/*
 * Posts a form-encoded body that sets whether auto-accept is allowed for one Steam account.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * The flag goes out under the key allow_auto_accept. The same steam id is also passed to the base
 * request as acceptSteamSessionExpiredMessageIssue.
 */
class AutoRetrievalRequest(allowAutoRetrieval: Boolean, steamId: String)
    : ApiRequest<BasicJsonResponse>(
        requestMethod = Method.POST,
        endpoint = ApiEndpoints.autoAcceptState(),
        body = FormEncoder.encode(mapOf(
                "allow_auto_accept" to allowAutoRetrieval,
                "steamid" to steamId
        )).toByteArray(),
        acceptSteamSessionExpiredMessageIssue = steamId
) {
    companion object
}
