/*
 * Builds a GET request for the seller reserve price of one sell order, which is identified by the
 * game and sell order id query parameters.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.BargainReservePriceResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BargainReservePriceRequest(gameId: String, sellOrderId: String) : ApiRequest<BargainReservePriceResponse>(Method.GET, BargainApi.sellerReservePricePath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("game", gameId))
    add(NameValuePair("sell_order_id", sellOrderId))
}.toTypedArray())
