/*
 * Previews the offer a P2P seller would send for a set of orders. The order type picks the sell or
 * rent preview endpoint. The order ids go through joinStrings with a comma separator into a single
 * order_ids parameter, sent alongside game and steamid.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import app.endpoints.DefaultRetryPolicy
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.P2PSellerSendOfferPreviewResponse
import http.NameValuePair
import order.OrderType
import util.joinStrings

class P2PSellerSendOfferPreviewRequest(orderIds: List<String>, shortenTimeOut: Boolean = false,
                                       game: String,
                                       orderTypeV2: OrderType,
                                       steamId: String) :
    ApiRequest<P2PSellerSendOfferPreviewResponse>(Method.GET, endpoint = endpointOf(orderTypeV2),
        params = listOf(
            NameValuePair("order_ids", joinStrings(",", orderIds)),
            NameValuePair("game", game),
            NameValuePair("steamid", steamId)
        ).toTypedArray(), steamId = steamId) {

    companion object {
        /**
         * The when has no else, so it must cover every OrderType. A new order type will not
         * compile until it is given an endpoint here.
         */
        private fun endpointOf(orderTypeV2: OrderType) = when (orderTypeV2) {
            OrderType.SELL -> ApiEndpoints.p2pSellOfferPreview()
            OrderType.RENT -> ApiEndpoints.p2pRentOfferPreview()
        }
    }

    init {
        // shortenTimeOut swaps the default policy for TimeoutRetryPolicy(500).
        setTimeoutPolicy(if (shortenTimeOut) TimeoutRetryPolicy(500) else DefaultRetryPolicy())
    }
}
