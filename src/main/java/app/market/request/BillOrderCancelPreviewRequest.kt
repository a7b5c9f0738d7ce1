/*
 * Builds a GET preview for cancelling a sell or rent delivery. The order type picks the endpoint
 * and whether the id is sent as bill_order_id or rent_order_id, next to the game id.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.BillOrderCancelPreviewResponse
import http.NameValuePair
import order.OrderType

/**
 * 出售/出租记录-撤销交易预览
 */
class BillOrderCancelPreviewRequest(gameId: String, orderId: String, orderTypeV2: OrderType) : ApiRequest<BillOrderCancelPreviewResponse>(
  Method.GET,
  when (orderTypeV2) {
    OrderType.SELL -> ApiEndpoints.billOrderDeliverCancelPreview()
    OrderType.RENT -> ApiEndpoints.rentOrderDeliverCancelPreview()
  },
  arrayOf(NameValuePair("game", gameId), NameValuePair(when (orderTypeV2) {
    OrderType.SELL -> "bill_order_id"
    OrderType.RENT -> "rent_order_id"
  }, orderId)))
