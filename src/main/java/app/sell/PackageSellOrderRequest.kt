package app.sell

import app.sell2.ListingItem
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import ui.dialog.FormEncoder

/**
 * Lists [items] of [game] together as one package at [price], for the Steam account [steamId]
 * (left out when null).
 */
class PackageSellOrderRequest(items: List<ListingItem>, game: String, price: String, steamId: String?) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    url = SellApiUrls.packageCreateSellOrderUrl(),
    data = buildBody(game, items, price, steamId),
    bindingKey = steamId
) {

    init {
        // Timeout grows with the number of items, as for single listings.
        setRetryPolicy(TimeoutRetryPolicy(15 * 1000 + 500 * items.size))
    }

    companion object {
        fun buildBody(game: String, items: List<ListingItem>, price: String, steamId: String?): ByteArray {
            // The package has one price; the assets go without their own.
            val assets = items.map { item -> item.toAssetMap().filterKeys { it != "price" } }
            val payload = mutableMapOf<String, Any>(
                "game" to game,
                "assets" to assets,
                "price" to price,
            )
            if (steamId != null) {
                payload["steamid"] = steamId
            }
            return FormEncoder.encode(payload).toByteArray()
        }
    }
}
