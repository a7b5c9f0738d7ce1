package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsOrdersResponse
import http.NameValuePair

/**
 * The recent deals of the goods [goodsId] of [game], narrowed by the deal-history page's one
 * [filters] entry (a tag or paint-seed choice), each sent as its own parameter.
 */
class DealHistoryRequest(
    game: String,
    goodsId: String,
    filters: Map<String, String>?
) : GameApiRequest<MarketGoodsOrdersResponse>(
    url = ApiEndpoints.goodsBillOrder(),
    params = (listOf(NameValuePair("goods_id", goodsId)) +
        filters.orEmpty().map { (key, value) -> NameValuePair(key, value) }).toTypedArray(),
    gameId = game
)
