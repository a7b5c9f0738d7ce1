/*
 * Stand-in for the app's API server: placing a buy order on a goods (the pay preview, then the
 * creation, paid at once from the wallet balance), also in place of an open one whose price the
 * user changes.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object BuyOrderCreateRoutes {

    fun installBuyOrderCreate(table: RouteTable) {
        // The pay preview: what placing the buy order costs and how it may be paid. With
        // `old_buy_order_id` the new buy order replaces that one, which the creation then cancels.
        table.post("/api/market/buy_order/create/preview", signedIn { call, state, user ->
            refusal(call, state, user)?.let { return@signedIn it }
            val goodsId = call.param("goods_id")!!
            val old = call.param("old_buy_order_id")?.takeIf { it.isNotBlank() }
            val key = user.id + "/" + goodsId
            if (old == null) {
                state.buyOrderReplacing.remove(key)
            } else {
                val order = state.buyOrders[old]
                if (order == null || order.buyerId != user.id || order.goodsId != goodsId || order.state != ServerState.STATE_ON_SALE) {
                    return@signedIn Answers.error("BuyOrder Invalid", "The buy order is no longer open")
                }
                state.buyOrderReplacing[key] = old
            }
            val total = total(call)
            val replaced = state.buyOrderReplacing[key]?.let { state.buyOrders[it] }
            Answers.ok(linkedMapOf(
                "price" to total.toPlainString(),
                "amount" to total.toPlainString(),
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, total - frozen(replaced))) + CheckoutRoutes.externalMethods(total),
            ))
        })
        // Places the buy order and pays it from the balance; the buy order the last preview named
        // is cancelled and what it held comes back to the balance first (refused once it is no
        // longer open).
        table.post("/api/market/buy_order/create", signedIn { call, state, user ->
            refusal(call, state, user)?.let { return@signedIn it }
            val goodsId = call.param("goods_id")!!
            val key = user.id + "/" + goodsId
            val replaced = state.buyOrderReplacing[key]?.let { state.buyOrders.getValue(it) }
            if (replaced != null && replaced.state != ServerState.STATE_ON_SALE) {
                state.buyOrderReplacing.remove(key)
                return@signedIn Answers.error("BuyOrder Invalid", "The buy order is no longer open")
            }
            val total = total(call)
            val balance = (state.wallets[user.id] ?: BigDecimal.ZERO) + frozen(replaced)
            val password = state.payPasswords[user.id]
            when {
                CheckoutRoutes.isExternal(call.param("pay_method")) -> {
                    // Open once the pay SDK's callback paid it.
                    val price = BigDecimal(call.param("price")!!).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    val order = ServerState.BuyOrder(state.newId("B"), goodsId, user.id, price, call.param("num")!!.toInt(), state = "paying")
                    state.buyOrders[order.id] = order
                    CheckoutRoutes.startPayment(state, "buy_order", order.id, user, call.param("pay_method")!!, total) {
                        state.buyOrderReplacing.remove(key)
                        replaced?.state = BuyOrderRoutes.BUY_ORDER_CANCELED
                        order.state = ServerState.STATE_ON_SALE
                    }
                    Answers.ok(BuyOrderRoutes.buyOrder(state, order) + ("pay_method" to call.param("pay_method")))
                }
                call.param("pay_method") != PayRoutes.PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
                balance < total -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.buyOrderReplacing.remove(key)
                    replaced?.state = BuyOrderRoutes.BUY_ORDER_CANCELED
                    state.wallets[user.id] = balance - total
                    val price = BigDecimal(call.param("price")!!).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    val order = ServerState.BuyOrder(state.newId("B"), goodsId, user.id, price, call.param("num")!!.toInt())
                    state.buyOrders[order.id] = order
                    Answers.ok(BuyOrderRoutes.buyOrder(state, order) + ("pay_method" to PayRoutes.PAY_METHOD_BALANCE))
                }
            }
        })
    }

    /** What the balance holds for [order]: its price on each item it still waits for. */
    private fun frozen(order: ServerState.BuyOrder?): BigDecimal =
        order?.let { BigDecimal(it.price) * BigDecimal(it.num - it.doneNum) } ?: BigDecimal.ZERO

    private fun total(call: Call): BigDecimal =
        (BigDecimal(call.param("price")!!) * BigDecimal(call.param("num")!!)).setScale(2, RoundingMode.HALF_UP)

    /**
     * What both the preview and the creation refuse, or null. The price keeps to the app's buy-order
     * price rule (steps of 0.1 from 1 to 50, of 1 from 50 to 1000, of 10 above) and to the goods'
     * Steam price as its limit.
     */
    private fun refusal(call: Call, state: ServerState, user: ServerState.User): Answer? {
        val goods = call.param("goods_id")?.let { state.goods[it] }
        val price = call.param("price")?.toBigDecimalOrNull()
        val num = call.param("num")?.toIntOrNull()
        val limit = goods?.steamPrice?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        return when {
            goods == null -> Answers.invalidArgument("No such goods")
            user.steamId == null || call.param("steamid") != user.steamId -> Answers.invalidArgument("Bind a Steam account first")
            num == null || num < 1 -> Answers.invalidArgument("Buy at least one item")
            price == null || price.signum() <= 0 -> Answers.invalidArgument("Enter a price")
            limit != null && price > limit ->
                Answers.error("BuyOrder Exceed Price Limit", "The price may not be above ${limit.toPlainString()}")
            price.remainder(step(price)).signum() != 0 ->
                Answers.invalidArgument("At ${price.toPlainString()} the price goes in steps of ${step(price).toPlainString()}")
            else -> null
        }
    }

    private fun step(price: BigDecimal): BigDecimal = when {
        price < BigDecimal.ONE -> BigDecimal("0.01")
        price < BigDecimal(50) -> BigDecimal("0.1")
        price < BigDecimal(1000) -> BigDecimal.ONE
        else -> BigDecimal.TEN
    }
}
