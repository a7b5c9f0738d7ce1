/*
 * Stand-in for the app's API server: the signed-in buyer's purchase history (the bill orders of
 * what they bought).
 */
package server

object PurchaseRoutes {

    /** The server's order states as the app's `OrderDescriptor` names them, with their text. */
    private val descriptors = mapOf(
        ServerState.ORDER_PAID to ("TO_BE_DELIVERED" to "Delivering"),
        "success" to ("SUCCESS" to "Succeeded"),
        "failed" to ("FAILED" to "Failed"),
    )

    fun installPurchases(table: RouteTable) {
        table.get("/api/market/buy_order/history", signedIn { call, state, user ->
            val game = call.param("game")
            val id = call.param("id")
            val search = call.param("search")?.lowercase()
            val orders = state.orders.values.filter { order ->
                order.buyerId == user.id && (game == null || state.goods[order.goodsId]?.game == game) && (id == null || order.id == id) &&
                    (search == null || state.goods[order.goodsId]?.name?.lowercase()?.contains(search) == true)
            }.sortedByDescending { it.createdAt }
            val goods = orders.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            val users = orders.flatMap { listOf(it.buyerId, it.sellerId) }.distinct().mapNotNull { state.users[it] }
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to users.associate { it.id to ZoneRoutes.basicUser(it) },
            )) { billOrder(state, it) })
        })
    }

    /** `market/model/BillOrder` (with the buyer's manual confirmation, when confirmed by hand). */
    fun billOrder(state: ServerState, order: ServerState.Order): Map<String, Any?> {
        val goods = state.goods.getValue(order.goodsId)
        val appId = state.game(goods.game)?.appId
        val (descriptor, text) = descriptors[order.state] ?: (null to order.state)
        val assetId = state.sellOrders[order.sellOrderId]?.assetId ?: order.id
        return linkedMapOf(
            "id" to order.id,
            "appid" to appId,
            "game" to goods.game,
            "goods_id" to goods.id,
            "asset_info" to linkedMapOf("assetid" to assetId, "appid" to appId, "contextid" to "2",
                "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0"),
            "buyer_id" to order.buyerId,
            "seller_id" to order.sellerId,
            "sell_order_id" to order.sellOrderId,
            "created_at" to order.createdAt,
            "price" to order.price,
            "fee" to state.fee(order.price),
            "pay_method" to "3",
            "pay_method_text" to "Balance",
            "state" to descriptor,
            "state_text" to text,
            "type" to "2",
            "mode" to (state.sellOrders[order.sellOrderId]?.mode ?: "auto"),
            "buyer_steamid" to state.users[order.buyerId]?.steamId,
            "seller_steamid" to state.users[order.sellerId]?.steamId,
            "tradeofferid" to DeliveryRoutes.book(state).sent[order.id],
            "trade_offer_url" to DeliveryRoutes.book(state).sent[order.id]?.let { "https://steamcommunity.com/tradeoffer/$it/" },
            "is_seller_asked_to_send_offer" to (order.id in OrderTradeRoutes.book(state).askedSeller),
            "manual_confirm" to if (order.id in state.manualConfirmOrders) ManualConfirmRoutes.manualConfirm(state, order, order.buyerId) else null,
            // A hand-delivered order the seller has not sent may be cancelled by its buyer 15 minutes after it was paid.
            "buyer_cancel_timeout" to if (order.state == ServerState.ORDER_PAID && state.sellOrders[order.sellOrderId]?.mode == "manual") {
                maxOf(0L, order.createdAt + 15 * 60 - ServerState.now())
            } else null,
        )
    }
}
