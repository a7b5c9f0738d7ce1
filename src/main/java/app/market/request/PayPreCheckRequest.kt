/*
 * Previews whether an auction order can be joined and paid, via a GET. steamid is added to the
 * query only when it is present.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.PayPreCheckResponse
import http.NameValuePair

class PayPreCheckRequest(game: String, auctionOrderId: String, steamId: String?) :
    ApiRequest<PayPreCheckResponse>(Method.GET, ApiEndpoints.auctionJoinPreview(),
        params = paramsOf(game, auctionOrderId, steamId),
        steamId = steamId
    ) {
    companion object {
        private fun paramsOf(game: String, auctionOrderId: String, steamId: String?): Array<NameValuePair> {
            val data = mutableListOf(
                NameValuePair("game", game),
                NameValuePair("auction_order_id", auctionOrderId)
            )
            // Only null or empty ids are skipped, so a whitespace-only id is still sent. The null
            // check also smart-casts steamId to non-null for the next line. The superclass
            // receives steamId either way.
            if (!steamId.isNullOrEmpty()) {
                data += NameValuePair("steamid", steamId)
            }
            return data.toTypedArray()
        }
    }
}
