/*
 * Builds a GET to the auction seller deposit app-pay endpoint, sending the auction order id as
 * auction_order_id and expecting an Alipay ZFT info response.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import app.endpoints.ApiEndpoints
import http.NameValuePair

class AuctionOrderAlipayZFTInfoRequest(auctionOrderId: String):
    ApiRequest<MarketBillOrderAlipayZFTInfoResponse>(
        Method.GET,
        ApiEndpoints.auctionSellerDepositAppPay(),
        arrayOf(NameValuePair("auction_order_id", auctionOrderId))
    )
