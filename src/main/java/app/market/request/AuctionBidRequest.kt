/*
 * Sends a POST to the auction bid endpoint carrying a form-encoded body of game, auction order id
 * and formatted bid price. The body is built in the companion because it must exist before the
 * superclass constructor runs.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder
import extensions.formatPrice

class AuctionBidRequest(game: String, auctionOrderId: String, bidPrice: Double) :
    ApiRequest<BasicJsonResponse>(Method.POST,
        endpoint = ApiEndpoints.auctionBidCreate(),
        postData = buildBody(game, auctionOrderId, bidPrice),
    ) {
    companion object {
        private fun buildBody(game: String, auctionOrderId: String, bidPrice: Double): ByteArray {
            val data = mutableMapOf(
                "game" to game,
                "auction_order_id" to auctionOrderId,
                "price" to bidPrice.formatPrice(),
            )
            return FormEncoder.encode(data).toByteArray()
        }
    }
}
