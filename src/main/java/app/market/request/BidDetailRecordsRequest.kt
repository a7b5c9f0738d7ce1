package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.fast_auction.network.response.BidDetailRecordsResponse
import http.NameValuePair

/** The buyer's own bid records on auction [auctionOrderId] of [game]. */
class BidDetailRecordsRequest(game: String, auctionOrderId: String) : ApiRequest<BidDetailRecordsResponse>(
    Method.GET, ApiEndpoints.auctionBuyerBidRecords(),
    arrayOf(NameValuePair("game", game), NameValuePair("auction_order_id", auctionOrderId))
)
