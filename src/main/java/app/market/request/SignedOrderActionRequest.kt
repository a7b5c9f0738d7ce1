/*
 * Closes a pending payment for a sell or rent order with a form-encoded POST. The order type
 * chooses the endpoint and whether the id is sent as bill_order_id or rent_order_id, next to the
 * game id.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import order.OrderType
import ui.dialog.FormEncoder

/**
 * 关闭支付订单
 */
class SignedOrderActionRequest (gameId: String, orderId: String, orderTypeForSellAndRent: OrderType): ApiRequest<BasicJsonResponse>(Method.POST, when (orderTypeForSellAndRent) {
  OrderType.SELL -> ApiEndpoints.billOrderClosePayOrder()
  OrderType.RENT -> ApiEndpoints.rentOrderClosePayOrder()
}, payload = FormEncoder.encode(mapOf(
  "game" to gameId,
  when (orderTypeForSellAndRent) {
    OrderType.SELL -> "bill_order_id"
    OrderType.RENT -> "rent_order_id"
  } to orderId
)).toByteArray())
