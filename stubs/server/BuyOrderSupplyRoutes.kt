/*
 * Stand-in for the app's API server: the buy orders placed on a goods (the goods page's buy-orders
 * tab, `/api/market/goods/buy_order`), and supplying one: which of the seller's items fit it, from
 * the backpack or the Steam inventory (`/api/market/buy_order/supply/preview`), and supplying them
 * (`/api/market/buy_order/supply/{auto,manual}`), which makes a bill order per item.
 */
package server

import java.math.BigDecimal

object BuyOrderSupplyRoutes {

    /** A buy order that received all the items it asked for. */
    const val BUY_ORDER_DONE = "done"

    /** A supply from the backpack: the platform hands the item over at once. */
    const val ORDER_SUCCESS = "success"

    fun installBuyOrderSupply(table: RouteTable) {
        // The open buy orders on the goods that still want items, highest price first.
        table.get("/api/market/goods/buy_order") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            if (state.goods[goodsId] == null) return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            val orders = state.buying(goodsId).filter { it.doneNum < it.num }
                .sortedWith(compareByDescending<ServerState.BuyOrder> { BigDecimal(it.price) }.thenBy { it.createdAt })
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20)) {
                BuyOrderRoutes.buyOrder(state, it)
            })
        }

        // The user's items of the buy order's goods in the backpack (`mode=auto`) or in the Steam
        // inventory of `steamid` (`mode=manual`); `supplyable_assetids` names those not on sale nor
        // already supplied and waiting for delivery.
        table.get("/api/market/buy_order/supply/preview", signedIn { call, state, user ->
            val manual = call.param("mode") == "manual"
            val order = state.buyOrders[call.param("buy_order_id")]
            refusal(state, user, order, manual, call.param("steamid"))?.let { return@signedIn it }
            order!!
            val goods = state.goods.getValue(order.goodsId)
            val appId = state.game(goods.game)?.appId
            val items = sourceAssets(state, user, order.goodsId, manual).map { assetId ->
                linkedMapOf(
                    "asset_info" to linkedMapOf("appid" to appId, "contextid" to "2", "assetid" to assetId,
                        "classid" to goods.id, "instanceid" to "0", "goods_id" to goods.id),
                    "icon_url" to goods.iconUrl,
                    "unavailable_reason" to takenReason(state, user, assetId),
                )
            }
            Answers.ok(linkedMapOf(
                "items" to items,
                "supplyable_assetids" to items.filter { it["unavailable_reason"] == null }
                    .map { (it["asset_info"] as Map<*, *>)["assetid"] },
                // The stand-in's manual supplies go by plain trade offers.
                "manual_p2p" to false,
            ))
        })

        for (mode in listOf("auto", "manual")) {
            table.post("/api/market/buy_order/supply/$mode", signedIn { call, state, user ->
                val manual = mode == "manual"
                val order = state.buyOrders[call.param("buy_order_id")]
                refusal(state, user, order, manual, call.param("steamid"))?.let { return@signedIn it }
                order!!
                val price = call.param("price")?.toBigDecimalOrNull()
                val assetIds = (call.json["assets"] as? List<*>)?.filterIsInstance<Map<*, *>>().orEmpty().map { it["assetid"]?.toString().orEmpty() }
                val own = sourceAssets(state, user, order.goodsId, manual)
                when {
                    price == null || price.compareTo(BigDecimal(order.price)) != 0 ->
                        return@signedIn Answers.error("BuyOrder Has Change", "The buy order's price has changed")
                    assetIds.isEmpty() -> return@signedIn Answers.invalidArgument("Pick the items to supply")
                    assetIds.size > order.num - order.doneNum ->
                        return@signedIn Answers.invalidArgument("The buy order wants only ${order.num - order.doneNum} more")
                    assetIds.any { it !in own || takenReason(state, user, it) != null } ->
                        return@signedIn Answers.invalidArgument("An item can't be supplied")
                }
                val bills = assetIds.map { assetId -> supply(state, user, order, assetId, manual) }
                order.doneNum += bills.size
                if (order.doneNum >= order.num) order.state = BUY_ORDER_DONE
                Answers.ok(linkedMapOf("items" to bills.map { SellHistoryRoutes.billOrder(state, it) }))
            })
        }
    }

    /** Why [user] may not supply [order] (from the Steam inventory of [steamId] when [manual]), or null. */
    private fun refusal(state: ServerState, user: ServerState.User, order: ServerState.BuyOrder?, manual: Boolean, steamId: String?): Answer? = when {
        order == null || order.state != ServerState.STATE_ON_SALE || order.doneNum >= order.num ->
            Answers.error("BuyOrder Invalid", "The buy order is no longer open")
        order.buyerId == user.id -> Answers.invalidArgument("You cannot supply your own buy order")
        // Without `steamid` the user's current Steam account is meant.
        manual && (user.steamId == null || (steamId != null && steamId != user.steamId)) -> Answers.invalidArgument("Bind a Steam account first")
        else -> null
    }

    /** The asset ids of [user]'s items of [goodsId]: in the Steam inventory when [manual], else in the backpack. */
    private fun sourceAssets(state: ServerState, user: ServerState.User, goodsId: String, manual: Boolean): List<String> =
        if (manual) state.steamInventory.values.filter { it.ownerId == user.id && it.goodsId == goodsId }.map { it.assetId }
        else state.backpack.values.filter { it.ownerId == user.id && it.goodsId == goodsId }.map { it.assetId }

    /** Why [user]'s asset can't be supplied now (on sale, or sold and waiting for delivery), or null. */
    private fun takenReason(state: ServerState, user: ServerState.User, assetId: String): String? {
        val listings = state.sellOrders.values.filter { it.sellerId == user.id && it.assetId == assetId }
        return when {
            listings.any { it.state == ServerState.STATE_ON_SALE } -> "The item is on sale"
            listings.any { sold -> state.orders.values.any { it.sellOrderId == sold.id && it.state == ServerState.ORDER_PAID } } ->
                "The item is sold and waits for delivery"
            else -> null
        }
    }

    /**
     * Sells [assetId] to [order]'s buyer at its price: a sold sell order and its bill order, which
     * waits for the seller's trade offer when [manual]; from the backpack the item goes to the
     * buyer's backpack at once and the seller is paid, less the fee.
     */
    private fun supply(state: ServerState, seller: ServerState.User, order: ServerState.BuyOrder, assetId: String, manual: Boolean): ServerState.Order {
        val sellOrder = ServerState.SellOrder(state.newId("S"), order.goodsId, seller.id, order.price, assetId,
            state = PayRoutes.SELL_ORDER_SOLD, mode = if (manual) "manual" else "auto")
        state.sellOrders[sellOrder.id] = sellOrder
        val bill = ServerState.Order(state.newId("B"), sellOrder.id, order.goodsId, order.buyerId, seller.id, order.price,
            if (manual) ServerState.ORDER_PAID else ORDER_SUCCESS)
        state.orders[bill.id] = bill
        if (!manual) {
            val item = state.backpack.values.first { it.ownerId == seller.id && it.assetId == assetId }
            state.backpack.remove(item.id)
            ServerState.BackpackItem(state.newId("P"), order.buyerId, item.goodsId, assetId).let { state.backpack[it.id] = it }
            val earned = BigDecimal(order.price) - BigDecimal(state.fee(order.price))
            state.wallets[seller.id] = (state.wallets[seller.id] ?: BigDecimal.ZERO) + earned
        }
        return bill
    }
}
