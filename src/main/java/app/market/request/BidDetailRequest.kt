/*
 * Builds a GET request for an auction order's buyer detail, sending the game and auction order id
 * as query parameters.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.BidDetailResponse
import http.NameValuePair

class BidDetailRequest(game: String, auctionOrderId: String) : ApiRequest<BidDetailResponse>(Method.GET, ApiEndpoints.auctionBuyerDetail(), arrayOf(NameValuePair("game", game), NameValuePair("auction_order_id", auctionOrderId)))
