package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Gives up the buyer's leading bid on auction [auctionOrderId] of [game]. */
class BidGiveUpRequest(game: String, auctionOrderId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    endpoint = ApiEndpoints.auctionBidGiveUp(),
    postData = FormEncoder.encode(mapOf("game" to game, "auction_order_id" to auctionOrderId)).toByteArray(),
)
