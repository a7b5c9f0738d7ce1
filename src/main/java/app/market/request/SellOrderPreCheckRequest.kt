/*
 * Previews a batch purchase of chosen sell orders for one goods item by POSTing the body as JSON,
 * unlike the form-encoded bodies built by the other requests here.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.PayPreCheckResponse

class SellOrderPreCheckRequest(game: String, goodsId: String, sellOrderIds: List<String>, filters: Map<String, Any>?, steamId: String)
    : ApiRequest<PayPreCheckResponse>(Method.POST, ApiEndpoints.goodsBatchBuyPreview(),
        body = encodeBody(game, goodsId, sellOrderIds, filters, steamId), steamId = steamId) {
    companion object {
        /**
         * Filters are merged last with putAll, so a filter key such as "game" replaces the fixed
         * value; null or empty filters add nothing. The map is serialized with the Moshi instance
         * from FormEncoder's converter, so sell_orders is written as a JSON array.
         */
        private fun encodeBody(game: String, goodsId: String, sellOrderIds: List<String>, filters: Map<String, Any>?, steamId: String): ByteArray {
            val payload = mutableMapOf<String, Any>(
                    "game" to game,
                    "goods_id" to goodsId,
                    "sell_orders" to sellOrderIds,
                    "steamid" to steamId
            )
            if (filters != null && filters.isNotEmpty()) {
                payload.putAll(filters)
            }
            return FormEncoder.converter().moshi().adapter(Map::class.java).toJson(payload).toByteArray()
        }
    }
}
