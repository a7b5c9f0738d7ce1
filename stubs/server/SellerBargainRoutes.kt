/*
 * Stand-in for the app's API server: the bargains a seller received on their listings (pending, and
 * the ended ones of the history), the listing's reserve price, and accepting a bargain (its buyer
 * paid it when making it: the listing is sold to them at the bargained price).
 */
package server

object SellerBargainRoutes {

    /** A bargain waiting for its buyer's payment by an outside pay method. */
    const val BARGAIN_PAYING = "paying"

    fun installSellerBargains(table: RouteTable) {
        table.get("/api/market/sell_order/seller_reserve_price", signedIn { call, state, user ->
            val order = call.param("sell_order_id")?.let { state.sellOrders[it] }
            if (order == null || order.sellerId != user.id) {
                return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
            }
            // The reserve price the seller saved in the bargain settings, and the lowest one allowed.
            Answers.ok(linkedMapOf("seller_reserve_price" to order.reservePrice, "min_seller_reserve_price" to order.minReservePrice))
        })
        // The seller's listings with pending bargains, each with them (one listing with sell_order_id; those made in the date range, if given).
        table.get("/api/market/sell_order/received_bargain", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val only = call.param("sell_order_id")
            val pending = state.bargains.values.filter {
                it.state == ServerState.BARGAIN_PENDING && FilterConfigRoutes.inTimeRange(it.createdAt, call.param("start_time"), call.param("end_time"))
            }.groupBy { it.sellOrderId }
            val listings = state.sellOrders.values.filter { order ->
                order.sellerId == user.id && order.state == ServerState.STATE_ON_SALE && order.id in pending &&
                    state.goods[order.goodsId]?.game == game && (only == null || order.id == only)
            }
            Answers.ok(Shapes.page(listings, call.intParam("page_num", 1), call.intParam("page_size", 20)) { order ->
                val goods = state.goods.getValue(order.goodsId)
                Shapes.sellOrder(state, order) + linkedMapOf(
                    "allow_bargain" to true,
                    "bargains" to pending.getValue(order.id).map { BuyerBargainRoutes.bargain(state, it, user.id) },
                    "history_highest_bargain_price" to pending.getValue(order.id).maxOf { java.math.BigDecimal(it.price) }.toPlainString(),
                    "state_text" to "On sale",
                    // The listed item's stickers, as the listing's goods carry them (the stand-in keeps no gems).
                    "__android_goods" to Shapes.goodsSummary(state, goods) + ("stickers" to InventoryRoutes.stickersOn(state, order.assetId).map(InventoryRoutes::sticker)),
                )
            })
        })
        // The bargains on the seller's listings of a game that are no longer pending (accepted, rejected, cancelled...),
        // newest first; of the goods whose name holds `search`, made in the date range, if given, on the listings of the
        // seller's Steam account `steamid` (none: all; a listing not told its account shows under each).
        table.get("/api/market/sell_order/bargain_history", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim().orEmpty()
            val steamId = call.param("steamid")
            val ended = state.bargains.values.filter { bargain ->
                val order = state.sellOrders[bargain.sellOrderId]
                val goods = order?.let { state.goods[it.goodsId] }
                order?.sellerId == user.id && goods?.game == game && bargain.state != ServerState.BARGAIN_PENDING &&
                    order.inSteamAccount(steamId) &&
                    goods.name.contains(search, ignoreCase = true) && FilterConfigRoutes.inTimeRange(bargain.createdAt, call.param("start_time"), call.param("end_time"))
            }.sortedByDescending { it.createdAt }
            Answers.ok(Shapes.page(ended, call.intParam("page_num", 1), call.intParam("page_size", 24)) { BuyerBargainRoutes.bargain(state, it, user.id) })
        })
        // The seller takes one pending bargain on their listing: it succeeds, and the buyer's order, paid with the offer, waits for delivery.
        table.post("/api/market/buyer_bargain/accept", signedIn { call, state, user ->
            val bargain = call.param("bargain_id")?.let { state.bargains[it] }
            val order = bargain?.let { state.sellOrders[it.sellOrderId] }
            when {
                bargain == null || order == null || order.sellerId != user.id -> Answers.error(Answers.NOT_FOUND, "No such bargain")
                bargain.state != ServerState.BARGAIN_PENDING -> Answers.invalidArgument("The bargain is no longer pending")
                else -> {
                    bargain.state = "success"
                    Answers.ok(PurchaseRoutes.billOrder(state, PayRoutes.sell(state, order, bargain.buyerId, bargain.price)))
                }
            }
        })
    }
}
