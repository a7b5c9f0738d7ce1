/*
 * Sends a GET to the auction seller deposit app-pay endpoint, unlike the buyer-side pay info
 * requests, with the auction order id as the only query parameter.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import http.NameValuePair

class NeteasePayInfoRequest(auctionOrderId: String)
    : ApiRequest<NeteasePayInfoResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.auctionSellerDepositAppPay(),
        params = arrayOf(NameValuePair("auction_order_id", auctionOrderId)))
