/*
 * Cancels one sell order. The request takes the order's game plus ids and fold items, both derived
 * from a one-element list holding that order.
 */
package app.goodsdetail

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.CancelOrdersRequest
import com.netease.buff.market.network.response.CancelOrdersResponse

suspend fun cancelOrdersRequest(order: SellOrder): ValidatedResult<CancelOrdersResponse> {
    return CancelOrdersRequest.let {
        CancelOrdersRequest(order.game, it.ids(listOf(order)), it.foldItems(listOf(order)))
    }.execute()
}
