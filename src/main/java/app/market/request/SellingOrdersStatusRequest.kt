/*
 * Checks the current status of sell and auction orders in one GET. Each list is comma-joined, and
 * an empty list is still sent as an empty parameter.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.SellingOrdersStatusResponse
import http.NameValuePair

class SellingOrdersStatusRequest(sellOrderIds: List<String>, auctionOrderIds: List<String>): ApiRequest<SellingOrdersStatusResponse>(Method.GET, ApiEndpoints.sellOrderCheckStatus(), arrayOf(
  NameValuePair("sell_orders", sellOrderIds.joinToString(",")),
  NameValuePair("auction_sell_orders", auctionOrderIds.joinToString(","))
))
