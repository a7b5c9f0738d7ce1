/*
 * Sends a GET to the auction buyer deposit app-pay endpoint with the auction order id as a query
 * parameter, parsing the reply as Alipay ZFT pay info.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import http.NameValuePair

class AlipayZftPayInfoRequest(auctionOrderId: String) : ApiRequest<MarketBillOrderAlipayZFTInfoResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.auctionBuyerDepositAppPay(),
        params = arrayOf(NameValuePair("auction_order_id", auctionOrderId)))
