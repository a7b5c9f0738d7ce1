/*
 * Requests one sell order of the item by its id, including reference and recommendation data, and
 * returns the validated result.
 */
package app.goodsdetail

import app.market.request.MarketGoodsSellOrderRequest
import order.OrderType
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse

suspend fun loadSellOrder(item: GoodsDetailItem, sellOrderId: String): ValidatedResult<MarketGoodsSellOrderResponse> {
    return MarketGoodsSellOrderRequest(
        item.ownerName, item.goodsId, 1, 1, emptyMap(), listOf(sellOrderId), includeReference = true, orderType = OrderType.SELL, includeRecommend = true,
        order = if (item.sellOrder?.startingPrice != null) MarketGoodsSellOrderRequest.Type.URGENT_SELLING else MarketGoodsSellOrderRequest.Type.SELLING
    ).fetch(5000)
}
