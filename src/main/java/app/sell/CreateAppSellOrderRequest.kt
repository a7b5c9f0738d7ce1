/*
 * Builds a POST that creates sell orders from inventory items. It chooses the create endpoint by
 * order mode and passes the optional steam id as the binding key. The body lists each item's asset
 * payload beside appid and game, and the timeout scales with the item count.
 */
package app.sell

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.listing.creation.network.response.SellResponse
import app.sell2.InventoryItem
import order.OrderMode
import ui.dialog.FormEncoder

class CreateAppSellOrderRequest(sells: List<InventoryItem>, appId: String, game: String, orderMode: OrderMode, steamId: String?)
    : ApiRequest<SellResponse>(
    requestMethod = Method.POST,
    url = when (orderMode) {
        OrderMode.MANUAL_P2P -> SellApiUrls.manualPlusCreateSellOrderUrl()
        OrderMode.MANUAL -> SellApiUrls.manualCreateSellOrderUrl()
        OrderMode.AUTO -> SellApiUrls.autoCreateSellOrderUrl()
        /**
         * PACKAGE has no endpoint here. The url argument is evaluated before data, so this throws
         * NotImplementedError before any body is built.
         */
        OrderMode.PACKAGE -> throw NotImplementedError()
    },
    data = buildBody(appId, game, sells, steamId),bindingKey = steamId
) {

    init {
        // Timeout grows with the number of items
        setRetryPolicy(TimeoutRetryPolicy(15 * 1000 + 500 * sells.size))
    }

    companion object {
        fun buildBody(appId: String, game: String, sells: List<InventoryItem>, steamId: String?): ByteArray {
            val assets = sells.map { sell -> sell.toAssetPayload() }
            val payload = mutableMapOf<String, Any>(
                "appid" to appId,
                "game" to game,
                "assets" to assets)
            // steamid is sent only when a steam id is given; a null id leaves the key out
            // entirely.
            if (steamId != null) {
                payload["steamid"] = steamId
            }
            return FormEncoder.encode(payload).toByteArray()
        }
    }
}
