package auction

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * The buyer of the won auction's bill order [billOrderId] of [game] cancels its payment.
 */
class AuctionCancelPayRequest(billOrderId: String, game: String) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.auctionBillOrderCancelPay(),
    body = FormEncoder.encode(mapOf("bill_order_id" to billOrderId, "game" to game)).toByteArray()
)
