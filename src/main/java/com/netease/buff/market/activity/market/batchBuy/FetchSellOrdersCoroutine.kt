/*
 * Suspending request for sell orders of the activity's current goods, built from the activity's
 * game, goods id and combined filters and run through seed.
 */
package com.netease.buff.market.activity.market.batchBuy

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import order.OrderMode
import app.market.request.MarketGoodsSellOrderRequest

internal class FetchSellOrdersCoroutine(
    private val activity: BatchBuyActivity,
    private val sellOrders: List<OrderMode>,
    private val price: Double?,
    private val page: Int
) {
    /**
     * The page argument is sent as pageSize, not as a page index; a null price is passed through
     * as is, and cooldown items are allowed.
     */
    suspend fun invoke(): ValidatedResult<MarketGoodsSellOrderResponse> {
        return MarketGoodsSellOrderRequest(
            game = activity.goods.game,
            goodsId = activity.goods.id,
            orderBy = sellOrders,
            cooldownMode = MarketGoodsSellOrderRequest.CooldownMode.ALLOW_CD,
            price = price,
            filters = activity.allFilters,
            pageSize = page
        ).seed()
    }
}
