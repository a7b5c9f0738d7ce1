/*
 * Builds a POST request that cancels a buyer's auction order, sending the game and order id as a
 * UTF-8 encoded form body.
 */
package auction2

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder
import app.endpoints.ApiEndpoints

class AuctionOrderRequest(game: String, auctionOrderId: String) : ApiRequest<BasicJsonResponse>(method = Method.POST, url = ApiEndpoints.buyerCancelAuction(), body = FormEncoder.encode(mapOf("game" to game, "auction_order_id" to auctionOrderId)).toByteArray(Charsets.UTF_8))
