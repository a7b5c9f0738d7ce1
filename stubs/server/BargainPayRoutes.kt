/*
 * Stand-in for the app's API server: making a bargain offer paid from the wallet balance
 * (`/api/market/buyer_bargain/create/preview`, then `/api/market/buyer_bargain/create`). The offer
 * must lie between the listing's lowest bargain price and its price; the balance pays it at once and
 * the offer waits for the seller.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object BargainPayRoutes {

    fun installBargainPay(table: RouteTable) {
        table.get("/api/market/buyer_bargain/create/preview", signedIn { call, state, user ->
            checkOffer(call, state, user)?.let { return@signedIn it }
            val price = call.param("price")!!
            Answers.ok(linkedMapOf(
                "price" to price,
                "amount" to price,
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, BigDecimal(price))) + CheckoutRoutes.externalMethods(BigDecimal(price)),
            ))
        })
        table.post("/api/market/buyer_bargain/create", signedIn { call, state, user ->
            checkOffer(call, state, user)?.let { return@signedIn it }
            val price = BigDecimal(call.param("price")!!)
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val password = state.payPasswords[user.id]
            when {
                CheckoutRoutes.isExternal(call.param("pay_method")) -> {
                    // The seller sees the offer once the pay SDK's callback paid it.
                    val bargain = ServerState.Bargain(state.newId("BG"), call.param("sell_order_id")!!, user.id, price.toPlainString(), state = "paying",
                        buyerMessage = call.param("buyer_message")?.let { state.bargainMessages[it]?.text ?: it }, steamId = call.param("steamid"))
                    state.bargains[bargain.id] = bargain
                    CheckoutRoutes.startPayment(state, "buyer_bargain", bargain.id, user, call.param("pay_method")!!, price) {
                        bargain.state = ServerState.BARGAIN_PENDING
                    }
                    Answers.ok(BuyerBargainRoutes.bargain(state, bargain) + ("pay_method" to call.param("pay_method")))
                }
                call.param("pay_method") != PayRoutes.PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
                password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
                balance < price -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
                else -> {
                    state.wallets[user.id] = balance - price
                    val bargain = ServerState.Bargain(state.newId("BG"), call.param("sell_order_id")!!, user.id, price.toPlainString(),
                        // The app sends the key of the quick message picked; the seller reads its text.
                        buyerMessage = call.param("buyer_message")?.let { state.bargainMessages[it]?.text ?: it }, steamId = call.param("steamid"))
                    state.bargains[bargain.id] = bargain
                    Answers.ok(BuyerBargainRoutes.bargain(state, bargain))
                }
            }
        })
    }

    /** What both the preview and the offer refuse, or null when [user] may offer the price asked for. */
    private fun checkOffer(call: Call, state: ServerState, user: ServerState.User): Answer? {
        val sellOrder = call.param("sell_order_id")?.let { state.sellOrders[it] }
        val price = call.param("price")?.toBigDecimalOrNull()
        val lowest = sellOrder?.let { BigDecimal(it.price).multiply(BuyerBargainRoutes.LOWEST_BARGAIN_RATE).setScale(2, RoundingMode.UP) }
        return when {
            sellOrder == null || sellOrder.state != ServerState.STATE_ON_SALE -> Answers.error("SellOrder Invalid", "The item is not on sale")
            sellOrder.sellerId == user.id -> Answers.invalidArgument("You cannot bargain on your own item")
            price == null || price < lowest || price >= BigDecimal(sellOrder.price) ->
                Answer(200, Json.write(mapOf("code" to "Bargain Price Invalid", "error" to "The offer is out of range",
                    "msg" to "The offer is out of range", "extra" to mapOf("lowest_bargain_price" to lowest?.toPlainString()))))
            user.steamId == null || call.param("steamid") !in CheckoutRoutes.steamIds(user) -> Answers.invalidArgument("Bind a Steam account first")
            else -> null
        }
    }
}
