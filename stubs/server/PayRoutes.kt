/*
 * Stand-in for the app's API server: the buyer's bound Steam accounts, and buying one sell order
 * with the wallet balance (the purchase pre-check, then the bill order, paid at once).
 */
package server

import java.math.BigDecimal

object PayRoutes {

    /** A sell order that was bought. */
    const val SELL_ORDER_SOLD = "sold"

    /** The wallet balance, as the app's PayMethodType.EPAY names it. */
    const val PAY_METHOD_BALANCE = "3"

    /**
     * The balance pay method of a pay preview for [amount]: chosen and clickable while the user's
     * balance covers it; with a pay password set, paying asks for it.
     */
    fun balanceMethod(state: ServerState, user: ServerState.User, amount: BigDecimal): Map<String, Any?> {
        val balance = state.wallets[user.id] ?: BigDecimal.ZERO
        val short = balance < amount
        return linkedMapOf(
            "value" to PAY_METHOD_BALANCE,
            "name" to "Balance",
            "balance" to balance.toPlainString(),
            "selected" to !short,
            "free_password" to (state.payPasswords[user.id] == null),
            "error" to if (short) "Balance not enough" else null,
            // The row says why it can't be chosen.
            "description" to if (short) "Balance not enough" else null,
            "btn_clickable" to !short,
        )
    }

    fun installPay(table: RouteTable) {
        // The user's Steam account (User.steamId) is the one bound account.
        table.get("/account/api/steam/info", signedIn { _, _, user ->
            val items = CheckoutRoutes.steamIds(user).map { linkedMapOf("steamid" to it, "nickname" to if (it == user.steamId) user.nickname else "Steam ${it.takeLast(4)}") }
            Answers.ok(linkedMapOf("items" to items, "bind_count" to maxOf(1, items.size), "plus_bind_count" to maxOf(1, items.size)))
        })
        table.post("/api/market/goods/buy/preview", signedIn { call, state, user ->
            checkPurchase(call, state, user)?.let { return@signedIn it }
            CheckoutRoutes.couponRefusal(call, state, user, BigDecimal(call.param("price")!!))?.let { return@signedIn it }
            // A coupon's reduction comes off the price to pay.
            val price = CheckoutRoutes.reducedPrice(call, state, user, BigDecimal(call.param("price")!!)).toPlainString()
            Answers.ok(linkedMapOf(
                "price" to price,
                "amount" to price,
                "coupon_id" to call.param("coupon_id")?.takeIf { it.isNotEmpty() },
                "pay_methods" to listOfNotNull(balanceMethod(state, user, BigDecimal(price)),
                    SplitPayRoutes.offeredMethod(state, user), PayChannelRoutes.offeredMethod(state, user)) + CheckoutRoutes.externalMethods(BigDecimal(price)),
            ))
        })
        table.post("/api/market/goods/buy", signedIn { call, state, user ->
            checkPurchase(call, state, user)?.let { return@signedIn it }
            val sellOrder = state.sellOrders.getValue(call.param("sell_order_id")!!)
            CheckoutRoutes.couponRefusal(call, state, user, BigDecimal(sellOrder.price))?.let { return@signedIn it }
            val price = CheckoutRoutes.reducedPrice(call, state, user, BigDecimal(sellOrder.price))
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val password = state.payPasswords[user.id]
            when {
                call.param("pay_method") == SplitPayRoutes.PAY_METHOD_SPLIT -> SplitPayRoutes.createBillOrder(state, user, sellOrder)
                call.param("pay_method") == PayChannelRoutes.PAY_METHOD_QUICK_PAY -> PayChannelRoutes.pay(call, state, user, sellOrder)
                CheckoutRoutes.isExternal(call.param("pay_method")) -> {
                    // Unpaid until the pay SDK's callback: then sold, and the coupon spent.
                    val order = ServerState.Order(state.newId("B"), sellOrder.id, sellOrder.goodsId, user.id,
                        sellOrder.sellerId, price.toPlainString(), "paying")
                    state.orders[order.id] = order
                    CheckoutRoutes.startPayment(state, "bill_order", order.id, user, call.param("pay_method")!!, price) {
                        order.state = ServerState.ORDER_PAID
                        sellOrder.state = SELL_ORDER_SOLD
                        sellOrder.updatedAt = ServerState.now()
                        CheckoutRoutes.useCoupon(call, state, user)
                    }
                    Answers.ok(billOrder(state, order, call.param("steamid")) + ("pay_method" to call.param("pay_method")))
                }
                call.param("pay_method") != PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
                balance < price -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.wallets[user.id] = balance - price
                    CheckoutRoutes.useCoupon(call, state, user)
                    Answers.ok(billOrder(state, sell(state, sellOrder, user.id, price.toPlainString()), call.param("steamid")))
                }
            }
        })
    }

    /** Sells [sellOrder] to [buyerId], who paid [price]: the listing is sold and the buyer's order, paid, waits for delivery. */
    fun sell(state: ServerState, sellOrder: ServerState.SellOrder, buyerId: String, price: String): ServerState.Order {
        sellOrder.state = SELL_ORDER_SOLD
        sellOrder.updatedAt = ServerState.now()
        val order = ServerState.Order(state.newId("B"), sellOrder.id, sellOrder.goodsId, buyerId, sellOrder.sellerId, price, ServerState.ORDER_PAID)
        state.orders[order.id] = order
        return order
    }

    /** What both the pre-check and the purchase refuse, or null when [user] may buy the sell order asked for. */
    private fun checkPurchase(call: Call, state: ServerState, user: ServerState.User): Answer? {
        val sellOrder = call.param("sell_order_id")?.let { state.sellOrders[it] }
        val price = call.param("price")?.toBigDecimalOrNull()
        return when {
            sellOrder == null -> Answers.error("SellOrder Invalid", "The item is not on sale")
            sellOrder.state == SELL_ORDER_SOLD -> Answers.error("SellOrder Has Successed", "The item has been sold")
            sellOrder.state != ServerState.STATE_ON_SALE -> Answers.error("SellOrder Canceled", "The item is no longer on sale")
            sellOrder.sellerId == user.id -> Answers.invalidArgument("You cannot buy your own item")
            price == null || price.compareTo(BigDecimal(sellOrder.price)) != 0 -> Answers.error("SellOrder Has Change", "The price has changed")
            user.steamId == null || call.param("steamid") !in CheckoutRoutes.steamIds(user) -> Answers.invalidArgument("Bind a Steam account first")
            else -> null
        }
    }

    /** `market/model/BillOrder` of a purchase, for the buyer's Steam account [steamId]. */
    fun billOrder(state: ServerState, order: ServerState.Order, steamId: String?): Map<String, Any?> {
        val goods = state.goods.getValue(order.goodsId)
        val appId = state.game(goods.game)?.appId
        return linkedMapOf(
            "id" to order.id,
            "appid" to appId,
            "game" to goods.game,
            "goods_id" to goods.id,
            "asset_info" to linkedMapOf("assetid" to state.sellOrders[order.sellOrderId]?.assetId, "appid" to appId,
                "contextid" to "2", "goods_id" to goods.id, "classid" to goods.id, "instanceid" to "0"),
            "buyer_id" to order.buyerId,
            "seller_id" to order.sellerId,
            "sell_order_id" to order.sellOrderId,
            "created_at" to order.createdAt,
            "price" to order.price,
            "fee" to state.fee(order.price),
            "pay_method" to PAY_METHOD_BALANCE,
            "pay_method_text" to "Balance",
            "state" to "TO_BE_DELIVERED",
            "state_text" to "Delivering",
            "buyer_steamid" to steamId,
        )
    }
}
