/*
 * Stand-in for the app's API server: a seller allowing or forbidding the bargain chat on one of
 * their sell orders on sale (`/api/market/sell_order/allow_bargain_chat/update`), kept in
 * ServerState.SellOrder.allowBargainChat.
 */
package server

object SellOrderBargainChatRoutes {

    fun installSellOrderBargainChat(table: RouteTable) {
        table.post("/api/market/sell_order/allow_bargain_chat/update", signedIn { call, state, user ->
            val order = call.param("sell_order_id")?.let { state.sellOrders[it] }
                ?.takeIf { it.sellerId == user.id && state.goods[it.goodsId]?.game == call.param("game") }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "Sell order not found")
            if (order.state != ServerState.STATE_ON_SALE) return@signedIn Answers.invalidArgument("The item is no longer on sale")
            val allowed = call.param("allow_bargain_chat")?.toBooleanStrictOrNull()
                ?: return@signedIn Answers.invalidArgument("allow_bargain_chat must be true or false")
            order.allowBargainChat = allowed
            order.updatedAt = ServerState.now()
            Answers.ok(null)
        })
    }
}
