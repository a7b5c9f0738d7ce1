/*
 * Asks the auction buyer-deposit check-state endpoint, by GET with only the auction_order_id
 * parameter, for the state of one auction order. The retry setup matches
 * AuctionListingCheckStateRequest.
 */
package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.AuctionBidPriceCheckStateResponse
import http.NameValuePair

/**
 * Auction中买方出价检查状态
 */
class AuctionBidPriceCheckRequest(auctionOrderId: String) : ApiRequest<AuctionBidPriceCheckStateResponse>(
    method = Method.GET,
    endPoint = ApiEndpoints.auctionBuyerDepositCheckState(),
    params = arrayOf(NameValuePair("auction_order_id", auctionOrderId))
){
    init {
        this.retryPolicy = TimeoutRetryPolicy(4500)
    }

    /**
     * Returns false for every response, so no response from this request takes the base class's
     * global handling path.
     */
    override fun shouldHandleGlobally(response: BaseResponse): Boolean = false
}
