/*
 * Stand-in for the app's API server: the signed-in user's own buy orders (the pending list, also
 * looked up one by id) and cancelling them.
 */
package server

import java.math.BigDecimal

object BuyOrderRoutes {

    /** A buy order its buyer cancelled. */
    const val BUY_ORDER_CANCELED = "canceled"

    fun installBuyOrders(table: RouteTable) {
        // The user's open buy orders of a game, newest first (or by price), narrowed by goods name (`search`) or
        // one order (`id`); the pending totals cover all the user's open orders of the game.
        table.get("/api/market/buy_order/mine", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val id = call.param("id")
            val search = call.param("search")?.trim()?.lowercase()
            val open = state.buyOrders.values.filter {
                it.buyerId == user.id && it.state == ServerState.STATE_ON_SALE && state.goods[it.goodsId]?.game == game
            }
            val shown = open.filter { order ->
                (id == null || order.id == id) &&
                    (search.isNullOrEmpty() || state.goods.getValue(order.goodsId).name.lowercase().contains(search))
            }.sortedByDescending { it.createdAt }.sortedByPrice(call) { BigDecimal(it.price) }
            Answers.ok(Shapes.page(shown, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "pending_count" to open.sumOf { it.num },
                "pending_amount" to open.fold(BigDecimal.ZERO) { sum, it -> sum + BigDecimal(it.price) * BigDecimal(it.num) }.setScale(2).toPlainString(),
            )) { buyOrder(state, it) })
        })
        // Cancels each of `buy_orders` that is the user's and still open; `failed` says why the others were not.
        table.post("/api/market/buy_order/cancel", signedIn { call, state, user ->
            val ids = (call.json["buy_orders"] as? List<*>)?.map { it.toString() }
            if (ids.isNullOrEmpty()) return@signedIn Answers.invalidArgument("buy_orders is required")
            val failed = linkedMapOf<String, String>()
            for (id in ids) {
                val order = state.buyOrders[id]
                when {
                    order == null || order.buyerId != user.id -> failed[id] = "No such buy order"
                    order.state != ServerState.STATE_ON_SALE -> failed[id] = "The buy order is no longer open"
                    else -> order.state = BUY_ORDER_CANCELED
                }
            }
            Answers.ok(mapOf("failed" to failed))
        })
    }

    /** `market/model/BuyOrder`, with its goods; `highest_price` is the top open price on the goods. */
    fun buyOrder(state: ServerState, order: ServerState.BuyOrder): Map<String, Any?> {
        val goods = state.goods.getValue(order.goodsId)
        return linkedMapOf(
            "id" to order.id,
            "appid" to state.game(goods.game)?.appId,
            "game" to goods.game,
            "goods_id" to goods.id,
            "price" to order.price,
            "num" to order.num,
            "done_num" to order.doneNum,
            "icon_url" to goods.iconUrl,
            "highest_price" to state.buying(goods.id).maxOfOrNull { BigDecimal(it.price) }?.toPlainString(),
            "state" to order.state,
            "created_at" to order.createdAt,
            "__android_goods" to Shapes.goodsSummary(state, goods),
        )
    }
}
