/*
 * Builds a GET request that checks the state of one bargain by its id, with a 4.5-second timeout
 * policy.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import api.BaseResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.MarketBargainCheckStateResponse

class BargainCheckStateRequest(bargainId: String) : ApiRequest<MarketBargainCheckStateResponse>(Method.GET, ApiEndpoints.buyerBargainCheckState(), params = arrayOf(NameValuePair("bargain_id", bargainId))) {

    init {
        //超时时间单位为毫秒
        retryPolicy = TimeoutRetryPolicy(4500)
    }

    /**
     * Answers false for every response, so whatever the base request does when this is true never
     * applies here and the caller must deal with error results.
     */
    override fun shouldHandleGlobally(response: BaseResponse): Boolean {
        return false
    }
}
