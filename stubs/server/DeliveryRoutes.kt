/*
 * Stand-in for the app's API server: the seller's sold orders, and the lessor's rent orders, that wait for
 * delivery (`/api/market/{sell,rent}_order/to_deliver`), sending their Steam trade offers
 * (`/api/market/manual_plus/seller_send_offer`), and putting another asset of the same goods in
 * place of one that can no longer be sent (`/api/market/bill_order/{replaceable_assets,replace_asset}`).
 */
package server

import java.util.Collections
import java.util.WeakHashMap

object DeliveryRoutes {

    /** What the server knows of deliveries in one state: offers sent, assets that can't be sent, replacements. */
    class Book {
        /** Bill order id to the trade its offer was sent in. */
        val sent = LinkedHashMap<String, String>()
        /** Bill orders whose asset can no longer be sent (the seller may replace it). */
        val unsendable = LinkedHashSet<String>()
        /** Bill order id to the asset delivered instead of the listed one. */
        val replaced = LinkedHashMap<String, String>()
    }

    private val books = Collections.synchronizedMap(WeakHashMap<ServerState, Book>())

    fun book(state: ServerState): Book = books.getOrPut(state) { Book() }

    /** The asset [order] delivers: its replacement, else the listed one. */
    fun assetOf(state: ServerState, order: ServerState.Order): String =
        book(state).replaced[order.id] ?: state.sellOrders[order.sellOrderId]?.assetId ?: "A${order.id}"

    private fun waiting(state: ServerState, user: ServerState.User, id: String?): ServerState.Order? =
        state.orders[id]?.takeIf { it.sellerId == user.id && it.state == ServerState.ORDER_PAID }

    private fun billOrder(state: ServerState, order: ServerState.Order): Map<String, Any?> {
        val book = book(state)
        val shape = LinkedHashMap(state.rents[order.id]?.let { RentOrderRoutes.billOrder(state, order, it) } ?: SellHistoryRoutes.billOrder(state, order))
        val asset = assetOf(state, order)
        shape["asset_info"] = (shape["asset_info"] as Map<*, *>).toMutableMap().also { it["assetid"] = asset }
        shape["can_replace_asset"] = order.id in book.unsendable
        shape["has_sent_offer"] = order.id in book.sent
        shape["tradeofferid"] = book.sent[order.id]
        shape["pay_method"] = "3"
        shape["pay_method_text"] = "Balance"
        return shape
    }

    fun installDelivery(table: RouteTable) {
        for ((kind, rent) in listOf("sell_order" to false, "rent_order" to true)) table.get("/api/market/$kind/to_deliver", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim()?.lowercase()
            val orders = state.orders.values.filter {
                it.sellerId == user.id && it.state == ServerState.ORDER_PAID && (it.id in state.rents) == rent && state.goods[it.goodsId]?.game == game &&
                    (search.isNullOrEmpty() || state.goods[it.goodsId]?.name?.lowercase()?.contains(search) == true)
            }.sortedByDescending { it.createdAt }
            val goods = orders.map { it.goodsId }.distinct().mapNotNull { state.goods[it] }
            Answers.ok(Shapes.page(orders, 1, maxOf(orders.size, 1), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
            )) { billOrder(state, it) })
        })
        // Sends one trade offer (a delivery, type "3") per deliverable bill order given.
        table.post("/api/market/manual_plus/seller_send_offer", signedIn { call, state, user ->
            val ids = (call.json["bill_orders"] as? List<*>)?.map { it.toString() }.orEmpty()
            val book = book(state)
            val orders = ids.mapNotNull { waiting(state, user, it) }
                .filter { it.id !in book.sent && it.id !in book.unsendable }
            if (orders.isEmpty()) return@signedIn Answers.invalidArgument("No bill order can be delivered")
            val assets = orders.map { order ->
                val trade = ServerState.Trade(state.newId("T"), user.id, "3", 1, listOf(order.goodsId to assetOf(state, order)))
                state.trades[trade.id] = trade
                book.sent[order.id] = trade.id
                linkedMapOf("bill_order_id" to order.id, "trade_id" to trade.id)
            }
            Answers.ok(linkedMapOf("assets" to assets))
        })
        // The seller's other assets of the bill order's goods.
        table.get("/api/market/bill_order/replaceable_assets", signedIn { call, state, user ->
            val order = waiting(state, user, call.param("bill_order_id"))
                ?: return@signedIn Answers.invalidArgument("No such bill order")
            val goods = state.goods.getValue(order.goodsId)
            val current = assetOf(state, order)
            val items = state.steamInventory.values.filter { it.ownerId == user.id && it.goodsId == goods.id && it.assetId != current }
            Answers.ok(linkedMapOf(
                "goods" to Shapes.goodsSummary(state, goods),
                "bill_order" to billOrder(state, order),
                "items" to items.map { inventoryItem(state, goods, it) },
            ))
        })
        table.post("/api/market/bill_order/replace_asset", signedIn { call, state, user ->
            val order = waiting(state, user, call.param("bill_order_id"))
                ?: return@signedIn Answers.invalidArgument("No such bill order")
            val asset = state.steamInventory[call.param("assetid")]?.takeIf { it.ownerId == user.id && it.goodsId == order.goodsId }
                ?: return@signedIn Answers.invalidArgument("This asset can't replace the sold one")
            val book = book(state)
            book.replaced[order.id] = asset.assetId
            book.unsendable.remove(order.id)
            Answers.ok(null)
        })
    }

    /** `market/model/Inventory` of an asset that can be sent. */
    private fun inventoryItem(state: ServerState, goods: ServerState.Goods, item: ServerState.SteamAsset): Map<String, Any?> {
        val appId = state.game(goods.game)?.appId
        return linkedMapOf(
            "appid" to appId, "game" to goods.game, "assetid" to item.assetId, "classid" to goods.id, "contextid" to "2",
            "instanceid" to "0", "goods_id" to goods.id, "icon_url" to goods.iconUrl, "market_hash_name" to goods.marketHashName,
            "name" to goods.name, "state" to "3", "progress" to "0", "tags" to emptyMap<String, Any>(),
            "asset_info" to linkedMapOf("assetid" to item.assetId, "appid" to appId, "contextid" to "2",
                "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0"),
        )
    }
}
