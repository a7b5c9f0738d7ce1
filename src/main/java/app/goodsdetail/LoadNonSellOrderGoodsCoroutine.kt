/*
 * Fetches market goods info for the item's goods id and returns the validated result; fetch gets a
 * fixed numeric argument.
 */
package app.goodsdetail

import app.market.request.MarketGoodsInfoRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.network.response.MarketGoodsInfoResponse

suspend fun loadNonSellOrderGoods(item: GoodsDetailItem): ValidatedResult<MarketGoodsInfoResponse> {
    return MarketGoodsInfoRequest(item.goodsId).fetch(1_200_000)
}
