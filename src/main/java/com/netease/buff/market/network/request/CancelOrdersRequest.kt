package com.netease.buff.market.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.CancelOrdersResponse
import ui.dialog.FormEncoder

/**
 * Takes the user's sell orders of [game] off sale: the single orders [sellOrderIds] and the
 * folded groups [foldItems] (each a fold key with the number of its orders to cancel).
 */
class CancelOrdersRequest(game: String, sellOrderIds: List<String>, foldItems: List<Map<String, Any>>) : ApiRequest<CancelOrdersResponse>(
    Method.POST, ApiEndpoints.sellOrderCancel(),
    data = FormEncoder.encode(mapOf("game" to game, "sell_orders" to sellOrderIds, "fold_items" to foldItems)).toByteArray()
) {

    constructor(game: String, orders: List<SellOrder>) : this(game, ids(orders), foldItems(orders))

    companion object {
        /** The ids of the orders that stand alone (not folded with others). */
        fun ids(orders: List<SellOrder>): List<String> = orders.filter { it.foldUniqueKey.isNullOrBlank() }.map { it.id }

        /** The folded orders, as their fold key and how many orders the fold holds. */
        fun foldItems(orders: List<SellOrder>): List<Map<String, Any>> = orders.filter { !it.foldUniqueKey.isNullOrBlank() }.map {
            mapOf("fold_unique_key" to it.foldUniqueKey!!, "count" to it.foldAssetCountValue)
        }
    }
}
