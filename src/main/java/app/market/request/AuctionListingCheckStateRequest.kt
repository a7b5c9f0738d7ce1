/*
 * Asks the auction seller-deposit check-state endpoint, by GET with only auction_order_id, for the
 * listing check state of one auction order. The request matches AuctionBidPriceCheckRequest except
 * for the endpoint.
 */
package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.AuctionListingCheckStateResponse
import http.NameValuePair

/**
 * 获取拍卖上架检查状态的接口
 */
class AuctionListingCheckStateRequest(auctionOrderId: String) : ApiRequest<AuctionListingCheckStateResponse>(
    method = Method.GET,
    endPoint = ApiEndpoints.auctionSellerDepositCheckState(),
    params = arrayOf(NameValuePair("auction_order_id", auctionOrderId))
) {
    /**
     * Returns false for every response, so no response goes through the base class's global
     * handling.
     */
    override fun shouldHandleGlobally(response: BaseResponse): Boolean = false

    init {
        retryPolicy = TimeoutRetryPolicy(4500)
    }
}
