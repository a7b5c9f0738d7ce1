/*
 * Builds a POST that changes the prices of existing listings through the v2 sell-order change
 * endpoint. The companion builds the body before the superclass receives it. The init block then
 * widens the retry timeout according to the size of the list.
 */
package app.sell

import app.endpoints.ApiEndpoints
import app.sell2.ListingItem
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.listing.creation.network.response.ChangeOrderPricesResponse
import ui.dialog.FormEncoder

class ChangeListingPricesRequest(listingInfos: List<ListingItem>, game: String) : ApiRequest<ChangeOrderPricesResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.sellOrderChangeV2(),
    data = buildBody(game, listingInfos)
) {

    /**
     * With 10 listings the timeout is 15000 + 500 * 10 = 20000 ms; an empty list keeps the 15000
     * ms base.
     */
    init {
        // Timeout grows with the number of listings
        setRetryPolicy(TimeoutRetryPolicy(15 * 1000 + 500 * listingInfos.size))
    }

    companion object {
        /**
         * Each listing supplies its own field map via toRequestMap(true). The maps go under
         * sell_orders beside game, and the whole payload is form-encoded.
         */
        fun buildBody(game: String, sells: List<ListingItem>): ByteArray {
            val sellOrders = sells.map { info ->
                info.toRequestMap(true)
            }
            val payload = mapOf(
                "game" to game,
                "sell_orders" to sellOrders
            )
            return FormEncoder.encode(payload).toByteArray()
        }
    }
}
