/*
 * Builds a POST that creates sell orders from listing items, picks the endpoint from the order
 * mode and passes the optional steam id as the binding key. Unlike the inventory-based request,
 * the body has no appid, and MANUAL_P2P goes to the v2 manual-plus path.
 */
package app.sell

import app.sell2.ListingItem
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.listing.creation.network.response.SellResponse
import order.OrderMode
import ui.dialog.FormEncoder

class CreateSellOrderRequest(sells: List<ListingItem>, game: String, steamId: String?, orderMode: OrderMode) : ApiRequest<SellResponse>(
    requestMethod = Method.POST,
    url = when (orderMode) {
        OrderMode.AUTO -> SellApiUrls.autoCreateSellOrderUrl()
        OrderMode.MANUAL -> SellApiUrls.manualCreateSellOrderUrl()
        OrderMode.MANUAL_P2P -> SellApiUrls.manualPlusV2CreateSellOrderUrl()
        /**
         * PACKAGE throws NotImplementedError while the url argument is evaluated, so no request
         * object is built.
         */
        OrderMode.PACKAGE -> throw NotImplementedError()
    },
    data = buildBody(game, sells, steamId),
    bindingKey = steamId
) {

    init {
        // Timeout grows with the number of items
        setRetryPolicy(TimeoutRetryPolicy(15 * 1000 + 500 * sells.size))
    }

    companion object {
        fun buildBody(game: String, sells: List<ListingItem>, steamId: String?): ByteArray {
            val assets = sells.map { sell -> sell.toAssetMap() }
            val payload = mutableMapOf<String, Any>(
                "game" to game,
                "assets" to assets)
            // A null steamId leaves the steamid key out of the payload.
            if (steamId != null) {
                payload["steamid"] = steamId
            }
            return FormEncoder.encode(payload).toByteArray()
        }
    }

}
