/*
 * Stand-in for the app's API server: the signed-in seller's shelf, the sell orders on sale, and
 * taking them off sale.
 */
package server

object ShelfRoutes {

    /** A sell order taken off sale by its seller. */
    const val STATE_CANCELED = "cancelled"

    fun installShelf(table: RouteTable) {
        table.get("/api/market/sell_order/on_sale", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val modes = call.param("mode")?.split(',')?.filter { it.isNotBlank() }
            val search = call.param("search")?.trim()?.lowercase()
            val orders = state.sellOrders.values.filter { order ->
                val goods = state.goods[order.goodsId]
                order.sellerId == user.id && order.state == ServerState.STATE_ON_SALE && goods?.game == game &&
                    (modes == null || order.mode in modes) && (search.isNullOrEmpty() || goods.name.lowercase().contains(search))
            }.sortedByDescending { it.createdAt }
            val goods = orders.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 60), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to mapOf(user.id to ZoneRoutes.basicUser(user)),
                "total_amount" to orders.sumOf { java.math.BigDecimal(it.price) }.toPlainString(),
            )) { Shapes.sellOrder(state, it) })
        })
        // The user's auctions still open (those of the auction zone, AuctionZoneRoutes), ending soonest first.
        table.get("/api/market/auction/on_sale", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val now = ServerState.now()
            val auctions = state.auctionZone.auctions.values.filter {
                it.order.sellerId == user.id && it.endsAt > now && it.order.state == ServerState.STATE_ON_SALE && state.goods[it.order.goodsId]?.game == game
            }.sortedBy { it.endsAt }
            val goods = auctions.map { it.order.goodsId }.distinct().map { state.goods.getValue(it) }
            Answers.ok(Shapes.page(auctions, call.intParam("page_num", 1), call.intParam("page_size", 60), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to mapOf(user.id to ZoneRoutes.basicUser(user)),
            )) { auction ->
                Shapes.sellOrder(state, auction.order) + linkedMapOf(
                    "starting_price" to auction.order.price,
                    "max_bid_price" to auction.maxBid,
                    "bid_count" to auction.bids,
                    "end_time" to (auction.endsAt - now),
                )
            })
        })
        // Cancels each listed order the user has on sale; the others come back as failures (id to code).
        table.post("/api/market/sell_order/cancel", signedIn { call, state, user ->
            val ids = (call.json["sell_orders"] as? List<*>)?.map { it.toString() } ?: emptyList()
            if (ids.isEmpty() && (call.json["fold_items"] as? List<*>).isNullOrEmpty()) {
                return@signedIn Answers.invalidArgument("No sell orders given")
            }
            val failures = linkedMapOf<String, String>()
            for (id in ids) {
                val order = state.sellOrders[id]
                when {
                    order == null || order.sellerId != user.id -> failures[id] = "Not Found"
                    order.state != ServerState.STATE_ON_SALE -> failures[id] = "Sell Order Not On Sale"
                    else -> {
                        order.state = STATE_CANCELED
                        order.updatedAt = ServerState.now()
                    }
                }
            }
            Answers.ok(failures)
        })
    }
}
