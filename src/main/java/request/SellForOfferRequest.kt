package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.BatchResponse

/**
 * Asks the sellers of the buyer's [billOrderIds] in [game] to send the trade offers themselves.
 * The answer maps each bill order that could not be asked to the reason.
 */
class SellForOfferRequest(game: String, billOrderIds: List<String>) : ApiRequest<BatchResponse>(
    Method.POST,
    ApiEndpoints.billOrderAskSellerToSendOffer(),
    body = mapOf("game" to game, "bill_orders" to billOrderIds)
)
