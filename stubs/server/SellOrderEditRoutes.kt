/*
 * Stand-in for the app's API server: a seller's price change of their sell orders on sale. It
 * previews one order (`/api/market/bundle_inventory/change_preview`) or several of the shelf
 * (`/api/market/sell_order/change_preview/v2`), then sets the new prices
 * (`/api/market/sell_order/change/v2`).
 */
package server

import java.math.RoundingMode

object SellOrderEditRoutes {

    fun installSellOrderEdit(table: RouteTable) {
        // The user's order on sale as a one-item selling preview, at its current price.
        table.post("/api/market/bundle_inventory/change_preview", signedIn { call, state, user ->
            val order = call.param("sell_order_id")?.let { state.sellOrders[it] }
                ?.takeIf { it.sellerId == user.id && it.state == ServerState.STATE_ON_SALE }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The item is no longer on sale")
            preview(state, user, listOf(order))
        })
        // The user's named orders on sale (`sell_orders`: each by `sell_order_id`) as a selling preview; any other is refused.
        table.post("/api/market/sell_order/change_preview/v2", signedIn { call, state, user ->
            val ids = (call.json["sell_orders"] as? List<*>)?.filterIsInstance<Map<*, *>>()?.mapNotNull { it["sell_order_id"]?.toString() }.orEmpty()
            val orders = ids.map { id ->
                state.sellOrders[id]?.takeIf { it.sellerId == user.id && it.state == ServerState.STATE_ON_SALE }
                    ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The item is no longer on sale")
            }
            if (orders.isEmpty()) Answers.invalidArgument("No sell orders given") else preview(state, user, orders)
        })
        // Sets each given order's new price; the orders that could not change come back with their error code.
        table.post("/api/market/sell_order/change/v2", signedIn { call, state, user ->
            val changes = (call.json["sell_orders"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty()
            if (changes.isEmpty()) return@signedIn Answers.invalidArgument("No sell orders given")
            val failures = linkedMapOf<String, String>()
            for (change in changes) {
                val id = change["sell_order_id"]?.toString().orEmpty()
                val order = state.sellOrders[id]
                val price = change["price"]?.toString()?.toBigDecimalOrNull()
                when {
                    order == null || order.sellerId != user.id -> failures[id] = "Not Found"
                    order.state != ServerState.STATE_ON_SALE -> failures[id] = "Sell Order Not On Sale"
                    price == null || price.signum() <= 0 -> failures[id] = "Invalid Price"
                    else -> {
                        order.price = price.setScale(2, RoundingMode.HALF_UP).toPlainString()
                        order.updatedAt = ServerState.now()
                    }
                }
            }
            Answers.ok(failures)
        })
    }

    /** [orders] as the items of a selling preview, each at its current price and reserve, with their goods. */
    private fun preview(state: ServerState, user: ServerState.User, orders: List<ServerState.SellOrder>): Answer {
        val goods = orders.map { state.goods.getValue(it.goodsId) }.distinct()
        return Answers.ok(linkedMapOf(
            "add_desc_allowed" to false,
            "items" to orders.map { order ->
                val shape = Shapes.sellOrder(state, order)
                linkedMapOf(
                    "asset_info" to shape["asset_info"],
                    "asset_detail" to linkedMapOf("assetid" to order.assetId, "goods_id" to order.goodsId),
                    "group_key" to order.goodsId,
                    "sell_order" to shape,
                    "sell_reference_price" to (state.marketPrice(order.goodsId)?.toPlainString() ?: state.goods.getValue(order.goodsId).steamPrice),
                    "price" to order.price,
                    "reserve_price" to order.reservePrice,
                    "is_sellable" to true,
                )
            },
            "goods_infos" to goods.associate { it.id to Shapes.marketGoods(state, it, user.id) },
        ))
    }
}
