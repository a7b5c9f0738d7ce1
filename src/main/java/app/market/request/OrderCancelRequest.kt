/*
 * The order type picks both the endpoint and the id's form key, so a sell order goes as
 * bill_order_id and a rent order as rent_order_id; the form body puts game first.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import order.OrderType
import ui.dialog.FormEncoder

/**
 * 出售/出租记录-撤销交易：the seller (lessor) cancels order [orderId] of [game] before delivering it.
 */
open class OrderCancelRequest(orderId: String, game: String, orderType: OrderType) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    when (orderType) {
        OrderType.SELL -> ApiEndpoints.billOrderDeliverCancel()
        OrderType.RENT -> ApiEndpoints.rentOrderDeliverCancel()
    },
    body = FormEncoder.encode(mapOf(
        "game" to game,
        when (orderType) {
            // Each key must pair with the endpoint chosen for the same type above.
            OrderType.SELL -> "bill_order_id"
            OrderType.RENT -> "rent_order_id"
        } to orderId
    )).toByteArray()
)
