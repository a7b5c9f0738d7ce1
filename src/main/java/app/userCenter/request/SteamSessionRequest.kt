/*
 * Requests the Steam session authentication preview and treats one specific server message as a
 * failed check.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import api.BaseResponse

class SteamSessionRequest : ApiRequest<BasicJsonResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.steamSessionAuthenticationPreview()) {
    override fun checkResponse(response: BaseResponse): Boolean {
        // The message must match exactly and case-sensitively. Any other message falls through to
        // the base check.
        if (response.msg == "Steam Session Authentication Not Pass") {
            return false
        }
        return super.checkResponse(response)
    }
}
