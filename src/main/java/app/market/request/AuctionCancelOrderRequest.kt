package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.AuctionCancelOrderResponse
import ui.dialog.FormEncoder

/**
 * 取消拍卖
 */

class AuctionCancelOrderRequest(game: String, auctionOrderIds: List<String>) : ApiRequest<AuctionCancelOrderResponse>(
    method = Method.POST,
    endPoint = ApiEndpoints.auctionCancel(),
    bodyParams = FormEncoder.encode(mutableMapOf(
        "game" to game,
        "auction_orders" to auctionOrderIds
    )).toByteArray(Charsets.UTF_8)
)
