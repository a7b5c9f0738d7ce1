package app.userCenter.request

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/**
 * Tells the server that a pay SDK reported success, by calling the callback URL the server gave
 * with the payment's info.
 */
class PayCallbackRequest(callbackUrl: String) : ApiRequest<BasicJsonResponse>(url = callbackUrl)
