/*
 * Stand-in for the app's API server: rent orders (the leases in ServerState.rents) as the lessee
 * and the lessor see them (`/api/market/rent_in/history`, `/api/market/rent_out/history`, the latter
 * with the lessor's totals, as the store's rent-out tab shows them), the
 * lessee's return (sent as a delivery, `/api/market/manual_plus/seller_send_offer`), buy-out
 * (`/api/market/goods/rent/buy_out`) and renewal (`/api/market/goods/rent/delay`), and the lessor
 * asking for the item back (`/api/market/rent_order/ask_buyer_to_return`).
 */
package server

import java.math.BigDecimal

object RentOrderRoutes {

    private val stateTexts = mapOf(
        ServerState.RENT_RENTING to "Renting",
        ServerState.RENT_RETURNING to "Returning",
        ServerState.RENT_BOUGHT_OUT to "Bought out",
    )

    /** A rent `market/model/BillOrder`: the bill order with its lease. */
    fun billOrder(state: ServerState, order: ServerState.Order, rent: ServerState.Rent): Map<String, Any?> {
        val shape = LinkedHashMap(PurchaseRoutes.billOrder(state, order))
        val delivered = order.state != ServerState.ORDER_PAID
        val running = delivered && rent.state == ServerState.RENT_RENTING
        if (delivered) {
            // The trade ends (SUCCESS) once bought out; a lease running or coming back is still under way.
            shape["state"] = if (rent.state == ServerState.RENT_BOUGHT_OUT) "SUCCESS" else null
            shape["state_text"] = stateTexts[rent.state]
        }
        shape["order_type"] = "rent"
        shape["rent_unit_price"] = rent.unitPrice.toDouble()
        shape["rent_in_day"] = rent.days
        shape["security_price"] = rent.deposit.toDouble()
        shape["total_rent_price"] = BigDecimal(rent.unitPrice).multiply(BigDecimal(rent.days)).toDouble()
        shape["return_time"] = order.createdAt + rent.days * 24 * 3600L
        shape["can_return"] = running
        shape["can_delay"] = running
        shape["buyer_steamid"] = state.users[order.buyerId]?.steamId
        shape["seller_steamid"] = state.users[order.sellerId]?.steamId
        RentPayRoutes.describePayment(state, order, shape)
        return shape
    }

    /** The lease [id] that [user] rents in and still runs, with its bill order. */
    private fun running(state: ServerState, user: ServerState.User, id: String?): Pair<ServerState.Order, ServerState.Rent>? {
        val order = state.orders[id]?.takeIf { it.buyerId == user.id && it.state != ServerState.ORDER_PAID } ?: return null
        val rent = state.rents[order.id]?.takeIf { it.state == ServerState.RENT_RENTING } ?: return null
        return order to rent
    }

    /** [extra] adds keys computed over the orders listed (the lessor's totals). */
    private fun history(table: RouteTable, path: String, extra: (ServerState, List<ServerState.Order>) -> Map<String, Any?> = { _, _ -> emptyMap() },
                        mine: (ServerState.Order, ServerState.User) -> Boolean) {
        table.get(path, signedIn { call, state, user ->
            val game = call.param("game")
            val id = call.param("id")
            val orders = state.orders.values.filter { order ->
                order.id in state.rents && mine(order, user) && (id == null || order.id == id) &&
                    (game == null || state.goods[order.goodsId]?.game == game)
            }.sortedByDescending { it.createdAt }
            val goods = orders.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            val users = orders.flatMap { listOf(it.buyerId, it.sellerId) }.distinct().mapNotNull { state.users[it] }
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to users.associate { it.id to ZoneRoutes.basicUser(it) },
            ) + extra(state, orders)) { billOrder(state, it, state.rents.getValue(it.id)) })
        })
    }

    /** Install after DeliveryRoutes: the lessee's return goes through the seller's delivery path. */
    fun installRentOrders(table: RouteTable) {
        history(table, "/api/market/rent_in/history") { order, user -> order.buyerId == user.id }
        history(table, "/api/market/rent_out/history", RentOutRoutes::statistics) { order, user -> order.sellerId == user.id }

        // The lessee's running leases among the bill orders are returned: a trade offer back to
        // the lessor each; other ids go on to the seller's delivery.
        val path = "/api/market/manual_plus/seller_send_offer"
        val delivery = table.find("POST", path)!!.handler
        table.post(path) { call, state ->
            val user = state.userOfSession(call.sessionToken)
            val ids = (call.json["bill_orders"] as? List<*>)?.map { it.toString() }.orEmpty()
            val returns = if (user == null) emptyList() else ids.mapNotNull { running(state, user, it) }
            if (user == null || returns.isEmpty()) return@post delivery(call, state)
            val assets = returns.map { (order, rent) ->
                val trade = ServerState.Trade(state.newId("T"), user.id, "3", 1, listOf(order.goodsId to DeliveryRoutes.assetOf(state, order)))
                state.trades[trade.id] = trade
                rent.state = ServerState.RENT_RETURNING
                linkedMapOf("bill_order_id" to order.id, "trade_id" to trade.id)
            }
            Answers.ok(linkedMapOf("assets" to assets))
        }

        // The lessee keeps the item; the deposit goes to the lessor.
        table.post("/api/market/goods/rent/buy_out", signedIn { call, state, user ->
            val (order, rent) = running(state, user, call.param("rent_order_id"))
                ?: return@signedIn Answers.invalidArgument("This rent order can't be bought out")
            rent.state = ServerState.RENT_BOUGHT_OUT
            state.wallets[order.sellerId] = (state.wallets[order.sellerId] ?: BigDecimal.ZERO) + BigDecimal(rent.deposit)
            Answers.ok(null)
        })

        // Renews the lease by delay_day days, paid from the lessee's balance at the day's price.
        table.post("/api/market/goods/rent/delay", signedIn { call, state, user ->
            val (order, rent) = running(state, user, call.param("rent_order_id"))
                ?: return@signedIn Answers.invalidArgument("This rent order can't be renewed")
            val days = call.param("delay_day")?.toIntOrNull()?.takeIf { it > 0 }
                ?: return@signedIn Answers.invalidArgument("Invalid delay_day")
            val cost = BigDecimal(rent.unitPrice).multiply(BigDecimal(days))
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            if (balance < cost) return@signedIn Answers.invalidArgument("Insufficient balance")
            state.wallets[user.id] = balance - cost
            rent.days += days
            Answers.ok(billOrder(state, order, rent))
        })

        // The lessor asks the lessee of a running lease to send the item back.
        table.post("/api/market/rent_order/ask_buyer_to_return", signedIn { call, state, user ->
            val rent = state.rents[call.param("rent_order_id")]
                ?.takeIf { state.orders[it.orderId]?.sellerId == user.id && it.state == ServerState.RENT_RENTING }
                ?: return@signedIn Answers.invalidArgument("This rent order can't be asked back")
            rent.askedToReturn = true
            Answers.ok(null)
        })
    }
}
