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
            "btn_clickable" to !short,
        )
    }

    fun installPay(table: RouteTable) {
        // The user's Steam account (User.steamId) is the one bound account.
        table.get("/account/api/steam/info", signedIn { _, _, user ->
            val items = listOfNotNull(user.steamId?.let { linkedMapOf("steamid" to it, "nickname" to user.nickname) })
            Answers.ok(linkedMapOf("items" to items, "bind_count" to 1, "plus_bind_count" to 1))
        })
        table.post("/api/market/goods/buy/preview", signedIn { call, state, user ->
            checkPurchase(call, state, user)?.let { return@signedIn it }
            val price = call.param("price")!!
            Answers.ok(linkedMapOf(
                "price" to price,
                "amount" to price,
                "pay_methods" to listOfNotNull(balanceMethod(state, user, BigDecimal(price)),
                    SplitPayRoutes.offeredMethod(state, user), PayChannelRoutes.offeredMethod(state, user)),
            ))
        })
        table.post("/api/market/goods/buy", signedIn { call, state, user ->
            checkPurchase(call, state, user)?.let { return@signedIn it }
            val sellOrder = state.sellOrders.getValue(call.param("sell_order_id")!!)
            val price = BigDecimal(sellOrder.price)
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val password = state.payPasswords[user.id]
            when {
                call.param("pay_method") == SplitPayRoutes.PAY_METHOD_SPLIT -> SplitPayRoutes.createBillOrder(state, user, sellOrder)
                call.param("pay_method") == PayChannelRoutes.PAY_METHOD_QUICK_PAY -> PayChannelRoutes.pay(call, state, user, sellOrder)
                call.param("pay_method") != PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
                balance < price -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.wallets[user.id] = balance - price
                    sellOrder.state = SELL_ORDER_SOLD
                    sellOrder.updatedAt = ServerState.now()
                    val order = ServerState.Order(state.newId("B"), sellOrder.id, sellOrder.goodsId, user.id,
                        sellOrder.sellerId, sellOrder.price, ServerState.ORDER_PAID)
                    state.orders[order.id] = order
                    Answers.ok(billOrder(state, order, call.param("steamid")))
                }
            }
        })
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
            user.steamId == null || call.param("steamid") != user.steamId -> Answers.invalidArgument("Bind a Steam account first")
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
