package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.RealNameResponse

/**
 * Asks for the user's real-name verification state.
 */
class RealNameRequest : ApiRequest<RealNameResponse>(Method.GET, ApiEndpoints.getRealnameV2())
