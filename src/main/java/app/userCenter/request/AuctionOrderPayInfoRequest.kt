/*
 * Uses the same endpoint and auction_order_id query parameter as AlipayZftPayInfoRequest, but
 * parses the reply as NeteasePayInfoResponse.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import http.NameValuePair

class AuctionOrderPayInfoRequest(auctionOrderId: String)
    : ApiRequest<NeteasePayInfoResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.auctionBuyerDepositAppPay(),
        params = arrayOf(NameValuePair("auction_order_id", auctionOrderId)))
