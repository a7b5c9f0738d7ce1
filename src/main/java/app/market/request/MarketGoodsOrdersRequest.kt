/*
 * Fetches the bill orders for one goods item through a game-scoped, cacheable GET. The query is
 * just the goods id plus any filters.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsOrdersResponse
import http.NameValuePair

class MarketGoodsOrdersRequest(gameId: String, goodsId: String, filters: Map<String, String>?) :
    GameApiRequest<MarketGoodsOrdersResponse>(Method.GET, ApiEndpoints.goodsBillOrder(), buildParams(goodsId, filters), game = gameId) {

    companion object QueryParams {
        private fun buildParams(goodsId: String, filters: Map<String, String>?): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params += NameValuePair("goods_id", goodsId)
            // With null or empty filters the query holds only goods_id.
            if (filters != null) {
                for ((key, value) in filters) {
                    params += NameValuePair(key, value)
                }
            }
            return params.toTypedArray()
        }
    }

    init {
        // No cache age is overridden here, so the inherited cacheMaxAgeMillis applies.
        isCacheable = true
    }
}
