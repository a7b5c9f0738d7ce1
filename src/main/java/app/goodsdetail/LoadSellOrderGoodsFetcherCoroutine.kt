/*
 * Fetches market goods info only when no goods object is supplied. Otherwise it returns null
 * without any request, so callers must treat null as already loaded.
 */
package app.goodsdetail

import app.market.request.MarketGoodsInfoRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.network.response.MarketGoodsInfoResponse

suspend fun loadSellOrderGoodsFetcher(goods: Goods?, item: GoodsDetailItem): ValidatedResult<MarketGoodsInfoResponse>? {
    if (goods != null) {
        return null
    }

    return MarketGoodsInfoRequest(item.goodsId).fetch(1_200_000)
}
