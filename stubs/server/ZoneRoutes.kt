/*
 * Stand-in for the app's API server: the lists of the market's zones (a zone's entry names its
 * list's path), e.g. the sell orders users bookmarked most.
 */
package server

object ZoneRoutes {

    /** `market/model/BasicUser`, as the `user_infos` of sell order lists hold it. */
    fun basicUser(user: ServerState.User): Map<String, Any?> =
        linkedMapOf("user_id" to user.id, "nickname" to user.nickname, "avatar" to user.avatar)

    fun installZones(table: RouteTable) {
        // The game's on-sale orders, newest first (or by price), of the goods whose name holds `search`.
        table.get("/api/market/sell_order/newest") { call, state ->
            val game = call.param("game") ?: "csgo"
            val orders = state.sellOrders.values
                .filter { it.state == ServerState.STATE_ON_SALE && state.goods[it.goodsId]?.game == game && named(call, state, it) }
                .sortedByDescending { it.createdAt }.sortedByPrice(call) { java.math.BigDecimal(it.price) }
            sellOrderPage(call, state, orders)
        }
        // The game's on-sale orders bookmarked by at least one user, most bookmarked first, of the goods whose name holds `search`.
        table.get("/api/market/sell_order/top_bookmarked") { call, state ->
            val game = call.param("game") ?: "csgo"
            if (state.game(game) == null) {
                return@get Answers.invalidArgument("Unknown game $game")
            }
            val counts = state.sellOrderBookmarks.values.flatten().groupingBy { it }.eachCount()
            val orders = state.sellOrders.values
                .filter { it.state == ServerState.STATE_ON_SALE && state.goods[it.goodsId]?.game == game && (counts[it.id] ?: 0) > 0 && named(call, state, it) }
                .sortedByDescending { counts[it.id] ?: 0 }
            sellOrderPage(call, state, orders)
        }
    }

    /** Whether the name of [order]'s goods holds [call]'s `search` text (every name does when there is none). */
    private fun named(call: Call, state: ServerState, order: ServerState.SellOrder): Boolean =
        state.goods[order.goodsId]?.name?.contains(call.param("search")?.trim().orEmpty(), ignoreCase = true) == true

    /** A page of [orders] with the goods and sellers they name. */
    private fun sellOrderPage(call: Call, state: ServerState, orders: List<ServerState.SellOrder>): Answer {
        val pageNum = call.intParam("page_num", 1)
        val pageSize = call.intParam("page_size", 20)
        val shown = Shapes.page(orders, pageNum, pageSize) { it }["items"] as List<*>
        val goods = shown.map { (it as ServerState.SellOrder).goodsId }.distinct().mapNotNull { state.goods[it] }
        val sellers = shown.map { (it as ServerState.SellOrder).sellerId }.distinct().mapNotNull { state.users[it] }
        return Answers.ok(Shapes.page(orders, pageNum, pageSize, mapOf(
            "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
            "user_infos" to sellers.associate { it.id to basicUser(it) },
        )) { Shapes.sellOrder(state, it) })
    }
}
