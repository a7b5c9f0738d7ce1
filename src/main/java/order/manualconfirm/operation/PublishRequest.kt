package order.manualconfirm.operation

import app.market.endpoints.MarketEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** The seller settles the bill order [billOrderId] of [game] with the screenshot at [imageUrl] as its evidence. */
class PublishRequest(billOrderId: String, game: String, imageUrl: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    MarketEndpoints.getSellerSettleUrl(),
    postContent = FormEncoder.encode(mapOf("bill_order_id" to billOrderId, "game" to game, "image" to imageUrl)).toByteArray()
)
