package app.endpoints

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/** Redeems the gift code [code]; what it gives (a coupon) goes to the user's coupons. */
class CdkeyExchangeRequest(code: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    endpoint = ApiEndpoints.cdkeyExchange(),
    body = mapOf("cdkey" to code)
)
