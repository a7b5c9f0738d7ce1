/*
 * Previews sending trade offers for a batch of orders, choosing the manual-plus sell or rent
 * endpoint from the OrderType. The order ids are joined with "," into order_ids. game and steamid
 * are always sent as query parameters, and steamId is also the accountKey.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.android.volley.DefaultRetryPolicy
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.P2PSendOfferPreviewResponse
import http.NameValuePair
import order.OrderType
import extensions.join

class P2PSendOfferPreviewRequest(
    orderIds: List<String>,
    shortenTimeOut: Boolean = false,
    game: String,
    orderTypeV2: OrderType,
    steamId: String
) : ApiRequest<P2PSendOfferPreviewResponse>(
    method = Method.GET,
    endPoint = getEndPoint(orderTypeV2),
    params = listOf(
        NameValuePair("order_ids", join(",", orderIds)),
        NameValuePair("game", game),
            NameValuePair("steamid", steamId)
    ).toTypedArray(),
    accountKey = steamId
) {

    companion object {
        private fun getEndPoint(orderTypeV2: OrderType): String {
            // Both OrderType values are covered without an else, so a new type needs its own
            // endpoint here.
            return when (orderTypeV2) {
                OrderType.SELL -> ApiEndpoints.manualPlusSendOfferPreview()
                OrderType.RENT -> ApiEndpoints.manualPlusRentBuyerSendOfferPreview()
            }
        }
    }

    init {
        // When shortenTimeOut is set, the request uses TimeoutRetryPolicy(500). Otherwise it uses
        // Volley's DefaultRetryPolicy with its default timeout and retry count.
        this.retryPolicy = if (shortenTimeOut) {
            TimeoutRetryPolicy(500)
        } else {
            DefaultRetryPolicy()
        }
    }

}
