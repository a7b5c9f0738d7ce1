package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.bargain.network.response.LowestBargainPriceResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

/**
 * Looks up the lowest price a bargain on one sell order may offer.
 */
class LowestBargainPriceRequest(gameId: String, sellOrderId: String) : ApiRequest<LowestBargainPriceResponse>(Method.GET, BargainApi.lowestBargainPricePath(), ArrayList<NameValuePair>().apply {
    add(NameValuePair("game", gameId))
    add(NameValuePair("sell_order_id", sellOrderId))
}.toTypedArray())
