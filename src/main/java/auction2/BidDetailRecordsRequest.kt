/*
 * Builds a paged GET request for one auction order's buyer bid records, passing game, order id,
 * page number and page size as request parameters.
 */
package auction2

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.fast_auction.network.response.BidDetailRecordsResponse
import app.endpoints.ApiEndpoints
import http.NameValuePair

class BidDetailRecordsRequest(game: String, auctionOrderId: String, pageNum: Int, pageSize: Int) : ApiRequest<BidDetailRecordsResponse>(method = Method.GET, url = ApiEndpoints.auctionBuyerBidRecords(), parameters = arrayOf(NameValuePair("game", game), NameValuePair("auction_order_id", auctionOrderId), NameValuePair("page_num", pageNum), NameValuePair("page_size", pageSize)))
