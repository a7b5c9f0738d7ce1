/*
 * Suspending wrapper that requests market info for one goods id, asking for the maximum sell price
 * too, with a zero cache timeout.
 */
package com.netease.buff.market.activity.market.batchBuy

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.MarketGoodsInfoResponse
import app.market.request.MarketGoodsInfoRequest

internal class FetchMarketGoodsCoroutine(private val goodsId: String) {
    suspend fun invoke(): ValidatedResult<MarketGoodsInfoResponse> {
        return MarketGoodsInfoRequest(goodsId, withSellMaxPrice = true, cacheTimeoutMillis = 0L).seed()
    }
}
