/*
 * Stand-in for the app's API server: the signed-in seller's shelf, the sell orders on sale (by search
 * text and exterior, folded by goods when asked, or the listings of one fold), and taking them off
 * sale (single orders, or folds less the orders they exclude).
 */
package server

object ShelfRoutes {

    /** A sell order taken off sale by its seller. */
    const val STATE_CANCELED = "cancelled"

    /** The key of a fold of identical listings (`fold_unique_key`): the stand-in folds by goods. */
    const val FOLD_KEY = "fold_unique_key"

    fun installShelf(table: RouteTable) {
        table.get("/api/market/sell_order/on_sale", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val modes = call.param("mode")?.split(',')?.filter { it.isNotBlank() }
            val search = call.param("search")?.trim()?.lowercase()
            val fold = call.param(FOLD_KEY)
            val exteriors = call.param(GoodsPageRoutes.EXTERIOR_KEY)?.split(',')?.filter { it.isNotBlank() }.orEmpty()
            val orders = state.sellOrders.values.filter { order ->
                val goods = state.goods[order.goodsId]
                order.sellerId == user.id && order.state == ServerState.STATE_ON_SALE && goods?.game == game &&
                    (modes == null || order.mode in modes) && (search.isNullOrEmpty() || goods.name.lowercase().contains(search)) &&
                    (fold == null || order.goodsId == fold) && (exteriors.isEmpty() || GoodsPageRoutes.exterior(goods) in exteriors)
            }.sortedByDescending { it.createdAt }.sortedByPrice(call) { java.math.BigDecimal(it.price) }
            val goods = orders.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            // With fold=1 the listings of one goods come as one card that counts them (its fold key is the goods id).
            val cards = if (call.param("fold") == "1") orders.groupBy { it.goodsId }.values.toList() else orders.map { listOf(it) }
            Answers.ok(Shapes.page(cards, call.intParam("page_num", 1), call.intParam("page_size", 60), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to mapOf(user.id to ZoneRoutes.basicUser(user)),
                "total_amount" to orders.sumOf { java.math.BigDecimal(it.price) }.toPlainString(),
            )) { card ->
                if (card.size == 1) Shapes.sellOrder(state, card.single())
                else Shapes.sellOrder(state, card.first()) + mapOf(FOLD_KEY to card.first().goodsId, "fold_asset_count" to card.size)
            })
        })
        // The user's auctions still open (those of the auction zone, AuctionZoneRoutes), by search text, exterior and
        // Steam account (`steamid`, none for all), ending soonest first (or by the price bid so far).
        table.get("/api/market/auction/on_sale", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val now = ServerState.now()
            val search = call.param("search")?.trim()?.lowercase()
            val steamId = call.param("steamid")
            val exteriors = call.param(GoodsPageRoutes.EXTERIOR_KEY)?.split(',')?.filter { it.isNotBlank() }.orEmpty()
            val auctions = state.auctionZone.auctions.values.filter {
                val goods = state.goods[it.order.goodsId]
                it.order.sellerId == user.id && it.endsAt > now && it.order.state == ServerState.STATE_ON_SALE && goods?.game == game &&
                    it.order.inSteamAccount(steamId) &&
                    (search.isNullOrEmpty() || goods.name.lowercase().contains(search)) && (exteriors.isEmpty() || GoodsPageRoutes.exterior(goods) in exteriors)
            }.sortedBy { it.endsAt }.sortedByPrice(call) { java.math.BigDecimal(it.maxBid ?: it.order.price) }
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
            val folds = (call.json["fold_items"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            // A fold item stands for the user's listings on sale of its fold (goods), but those it excludes.
            val foldIds = folds.flatMap { item ->
                val excluded = (item["exclude_sell_orders"] as? List<*>).orEmpty().map { it.toString() }
                state.sellOrders.values.filter { it.sellerId == user.id && it.state == ServerState.STATE_ON_SALE &&
                    it.goodsId == item[FOLD_KEY]?.toString() && it.id !in excluded }.map { it.id }
            }
            val ids = ((call.json["sell_orders"] as? List<*>)?.map { it.toString() } ?: emptyList()) + foldIds
            if (ids.isEmpty() && folds.isEmpty()) {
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
