/*
 * Stand-in for the app's API server: the seller's sales history (`/api/market/sell_order/history`),
 * made from the orders in which the signed-in user is the seller. The order detail page reads a
 * sold order through the same path, filtered by `id`; `state=settling` keeps the sales whose trade
 * went through (their money is being settled). A sale of a package carries its items.
 */
package server

object SellHistoryRoutes {

    /** An order's trade state as the app reads it (`OrderDescriptor`), and the text shown for it. */
    private fun stateOf(order: ServerState.Order): Pair<String, String> = when (order.state) {
        ServerState.ORDER_PAID -> "TO_BE_DELIVERED" to "Waiting for delivery"
        else -> "SUCCESS" to "Sold"
    }

    /** The items of the package [order] sold (its assets with their goods), empty for a sale of one item. */
    private fun packageItems(state: ServerState, order: ServerState.Order): List<ServerState.SteamAsset> =
        ListingRoutes.packages(state)[order.sellOrderId].orEmpty().mapNotNull { state.steamInventory[it] }

    /** A `market/model/BillOrder` from the seller's side (with the seller's manual confirmation, when confirmed by hand). */
    fun billOrder(state: ServerState, order: ServerState.Order): Map<String, Any?> {
        val goods = state.goods[order.goodsId]
        val appId = state.game(goods?.game)?.appId ?: "730"
        val sellOrder = state.sellOrders[order.sellOrderId]
        val items = packageItems(state, order)
        val (descriptor, text) = stateOf(order)
        return linkedMapOf(
            "id" to order.id,
            "appid" to appId,
            "game" to (goods?.game ?: "csgo"),
            "goods_id" to order.goodsId,
            "sell_order_id" to order.sellOrderId,
            "buyer_id" to order.buyerId,
            "seller_id" to order.sellerId,
            "seller_steamid" to state.users[order.sellerId]?.steamId,
            "price" to order.price,
            "fee" to state.fee(order.price),
            "created_at" to order.createdAt,
            "state" to descriptor,
            "state_text" to text,
            "mode" to (sellOrder?.mode ?: "1"),
            // The seller may cancel a sale not delivered yet (its offer not sent).
            "seller_can_cancel" to (order.state == ServerState.ORDER_PAID && order.id !in DeliveryRoutes.book(state).sent),
            "is_p2p" to (sellOrder?.mode == "manual_plus"),
            "tradeofferid" to DeliveryRoutes.book(state).sent[order.id],
            "trade_offer_url" to DeliveryRoutes.book(state).sent[order.id]?.let { "https://steamcommunity.com/tradeoffer/$it/" },
            "manual_confirm" to if (order.id in state.manualConfirmOrders) ManualConfirmRoutes.manualConfirm(state, order, order.sellerId) else null,
            "asset_info" to linkedMapOf(
                "appid" to appId,
                "contextid" to "2",
                "assetid" to (sellOrder?.assetId ?: "A${order.id}"),
                "classid" to "C${order.goodsId}",
                "instanceid" to "0",
                "goods_id" to order.goodsId,
                "paintwear" to sellOrder?.paintWear,
            ),
            "asset_count" to items.size,
            "preview_asset_infos" to items.takeIf { it.isNotEmpty() }?.map {
                linkedMapOf("appid" to appId, "contextid" to "2", "assetid" to it.assetId, "classid" to "C${it.goodsId}", "instanceid" to "0", "goods_id" to it.goodsId)
            },
        )
    }

    fun installSellHistory(table: RouteTable) {
        table.get("/api/market/sell_order/history", signedIn { call, state, user ->
            val game = call.param("game")
            val id = call.param("id")
            val search = call.param("search")?.lowercase()
            val sold = state.orders.values
                .filter { it.sellerId == user.id }
                .filter { id == null || it.id == id }
                .filter { game == null || state.goods[it.goodsId]?.game == game }
                .filter { search == null || state.goods[it.goodsId]?.name?.lowercase()?.contains(search) == true }
                // Settling: the trade went through and the money is being settled.
                .filter { call.param("state") != "settling" || it.state == "success" }
                .filter { FilterConfigRoutes.inTimeRange(it.createdAt, call.param("start_time"), call.param("end_time")) }
                .sortedByDescending { it.createdAt }
            val goods = sold.flatMap { listOf(it.goodsId) + packageItems(state, it).map { item -> item.goodsId } }.distinct().mapNotNull { state.goods[it] }
            val users = sold.flatMap { listOf(it.buyerId, it.sellerId) }.distinct().mapNotNull { state.users[it] }
            Answers.ok(Shapes.page(sold, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to users.associate { it.id to linkedMapOf("user_id" to it.id, "nickname" to it.nickname, "avatar" to it.avatar) },
            )) { billOrder(state, it) })
        })
    }
}
