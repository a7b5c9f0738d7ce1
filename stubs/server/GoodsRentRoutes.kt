/*
 * Stand-in for the app's API server: renting a listing offered for rent with the wallet balance
 * (the rent pre-check `/api/market/goods/rent/preview`, then the rent order, paid at once by
 * `/api/market/goods/rent`). The lessee pays the rent of the days chosen and the deposit; the
 * listing is leased out and the lease kept in ServerState.rents.
 */
package server

import java.math.BigDecimal

object GoodsRentRoutes {

    /** A listing that is leased out. */
    const val SELL_ORDER_RENTED = "rented"

    /** What the lessee pays for renting [sellOrder] [days] days: the rent of the days and the deposit. */
    fun cost(terms: ServerState.RentTerms, days: Int): BigDecimal =
        BigDecimal(terms.unitPrice).multiply(BigDecimal(days)) + BigDecimal(terms.deposit)

    fun installGoodsRent(table: RouteTable) {
        table.get("/api/market/goods/rent/preview", signedIn { call, state, user ->
            val (sellOrder, days) = checkRent(call, state, user).let { it.second ?: return@signedIn it.first!! }
            val amount = cost(sellOrder.rent!!, days)
            Answers.ok(linkedMapOf(
                "price" to amount.toPlainString(),
                "amount" to amount.toPlainString(),
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, amount)),
            ))
        })
        table.post("/api/market/goods/rent", signedIn { call, state, user ->
            val (sellOrder, days) = checkRent(call, state, user).let { it.second ?: return@signedIn it.first!! }
            val terms = sellOrder.rent!!
            val amount = cost(terms, days)
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val password = state.payPasswords[user.id]
            when {
                call.param("pay_method") != PayRoutes.PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
                balance < amount -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.wallets[user.id] = balance - amount
                    sellOrder.state = SELL_ORDER_RENTED
                    sellOrder.updatedAt = ServerState.now()
                    val order = ServerState.Order(state.newId("R"), sellOrder.id, sellOrder.goodsId, user.id,
                        sellOrder.sellerId, amount.toPlainString(), ServerState.ORDER_PAID)
                    state.orders[order.id] = order
                    val rent = ServerState.Rent(order.id, terms.unitPrice, days, terms.deposit)
                    state.rents[order.id] = rent
                    Answers.ok(RentOrderRoutes.billOrder(state, order, rent))
                }
            }
        })
    }

    /**
     * What both the pre-check and the rent refuse (first), or the listing and the days asked for
     * (second) when [user] may rent it on the terms the app sent.
     */
    private fun checkRent(call: Call, state: ServerState, user: ServerState.User): Pair<Answer?, Pair<ServerState.SellOrder, Int>?> {
        val sellOrder = call.param("sell_order_id")?.let { state.sellOrders[it] }
        val terms = sellOrder?.rent
        val days = call.param("rent_in_day")?.toIntOrNull()
        val refusal = when {
            sellOrder == null || terms == null -> Answers.error("SellOrder Invalid", "The item is not offered for rent")
            sellOrder.state != ServerState.STATE_ON_SALE -> Answers.error("SellOrder Canceled", "The item is no longer offered for rent")
            sellOrder.sellerId == user.id -> Answers.invalidArgument("You cannot rent your own item")
            days == null || days < terms.minDays || days > terms.maxDays -> Answers.invalidArgument("Rent for ${terms.minDays} to ${terms.maxDays} days")
            !same(call.param("rent_unit_price"), terms.unitPrice) || !same(call.param("security_price"), terms.deposit) ->
                Answers.error("SellOrder Has Change", "The rent terms have changed")
            user.steamId == null || call.param("steamid") != user.steamId -> Answers.invalidArgument("Bind a Steam account first")
            else -> null
        }
        return if (refusal != null) refusal to null else null to (sellOrder!! to days!!)
    }

    private fun same(sent: String?, value: String): Boolean =
        sent?.toBigDecimalOrNull()?.compareTo(BigDecimal(value)) == 0
}
