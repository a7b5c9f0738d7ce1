/*
 * Stand-in for the app's API server: a buyer's bargains (the offers sent, cancelling one, whose price
 * goes back to the buyer's balance) and the quick bargain messages (the passed ones to pick from, the
 * templates awaiting review).
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode

object BuyerBargainRoutes {

    /** The lowest offer a listing takes, as a share of its price. */
    val LOWEST_BARGAIN_RATE = BigDecimal("0.8")

    private val stateTexts = mapOf(
        ServerState.BARGAIN_PENDING to "Pending",
        ServerState.BARGAIN_CANCELED to "Canceled",
        Audit18Routes.BARGAIN_REJECTED to "Rejected",
        "paying" to "Awaiting payment",
        "success" to "Succeeded",
        "expired" to "Expired",
    )

    fun installBuyerBargains(table: RouteTable) {
        table.get("/api/market/buy_order/sent_bargain", signedIn { call, state, user ->
            val game = call.param("game") ?: "csgo"
            val id = call.param("id")
            val search = call.param("search")?.trim()?.lowercase()
            // The bargains made from one of the buyer's Steam accounts; none asked for: from all of them.
            val steamId = call.param("steamid")
            val sent = state.bargains.values.filter { bargain ->
                val goods = state.sellOrders[bargain.sellOrderId]?.let { state.goods[it.goodsId] }
                bargain.buyerId == user.id && goods?.game == game && (id == null || bargain.id == id) &&
                    (search.isNullOrEmpty() || goods.name.lowercase().contains(search)) &&
                    (steamId == null || (bargain.steamId ?: user.steamId) == steamId)
            }.sortedByDescending { it.createdAt }
            Answers.ok(Shapes.page(sent, call.intParam("page_num", 1), call.intParam("page_size", 20)) { bargain(state, it, user.id) })
        })
        table.post("/api/market/buyer_bargain/cancel", signedIn { call, state, user ->
            val bargain = call.param("bargain_id")?.let { state.bargains[it] }
            when {
                bargain == null || bargain.buyerId != user.id -> Answers.error(Answers.NOT_FOUND, "No such bargain")
                bargain.state != ServerState.BARGAIN_PENDING -> Answers.invalidArgument("Only a pending bargain can be cancelled")
                else -> {
                    bargain.state = ServerState.BARGAIN_CANCELED
                    state.wallets[user.id] = (state.wallets[user.id] ?: BigDecimal.ZERO) + BigDecimal(bargain.price)
                    Answers.ok(null)
                }
            }
        })
        table.get("/api/market/sell_order/lowest_bargain_price", signedIn { call, state, _ ->
            val order = call.param("sell_order_id")?.let { state.sellOrders[it] }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
            Answers.ok(mapOf("lowest_bargain_price" to BigDecimal(order.price).multiply(LOWEST_BARGAIN_RATE).setScale(2, RoundingMode.UP).toPlainString()))
        })
        // The passed quick messages of one side (a batch rejection uses the seller's).
        table.get("/api/market/buyer_bargain/messages", signedIn { call, state, _ ->
            val mode = side(call.param("message_type"))
            Answers.ok(mapOf("items" to state.bargainMessages.values.filter { it.mode == mode && it.state == "passed" }.map(::message)))
        })
        table.get("/api/market/buyer_bargain/message/pending", signedIn { call, state, _ ->
            val mode = side(call.param("message_type"))
            val pending = state.bargainMessages.values.filter { it.mode == mode && it.state == "pending" }
            Answers.ok(Shapes.page(pending, call.intParam("page_num", 1), call.intParam("page_size", 20), shape = ::message))
        })
        table.post("/api/market/buyer_bargain/message/change_state", signedIn { call, state, _ ->
            val message = call.param("message_id")?.let { state.bargainMessages[it] }
            val toState = call.param("to_state")
            when {
                message == null -> Answers.error(Answers.NOT_FOUND, "No such message")
                toState != "passed" && toState != "rejected" -> Answers.invalidArgument("to_state must be passed or rejected")
                message.state != "pending" -> Answers.invalidArgument("The message has been reviewed already")
                else -> {
                    message.state = toState
                    Answers.ok(null)
                }
            }
        })
    }

    private fun side(messageType: String?) = if (messageType == "seller_batch_order") "seller" else messageType ?: "buyer"

    private fun message(message: ServerState.BargainMessage): Map<String, Any?> =
        linkedMapOf("id" to message.id, "key" to message.id, "text" to message.text)

    /**
     * `market/model/bargains/Bargain`, with its goods (and their tags), seller and buyer (as
     * [viewerId] sees them) in the fields the model reads them from; a bargain on a package tells
     * its mode and how many items the package holds.
     */
    fun bargain(state: ServerState, bargain: ServerState.Bargain, viewerId: String? = null): Map<String, Any?> {
        val order = state.sellOrders.getValue(bargain.sellOrderId)
        val goods = state.goods.getValue(order.goodsId)
        val seller = state.users[order.sellerId]
        val buyer = state.users[bargain.buyerId]
        val answerLeft = (bargain.createdAt + bargain.answerSeconds - ServerState.now()).coerceAtLeast(0)
        return linkedMapOf(
            "id" to bargain.id,
            "created_at" to bargain.createdAt,
            "price" to bargain.price,
            "state" to bargain.state,
            "state_text" to (stateTexts[bargain.state] ?: bargain.state),
            "goods_id" to goods.id,
            "sell_order_id" to order.id,
            "asset_info" to (Shapes.sellOrder(state, order)["asset_info"]),
            "accept_or_reject_duration" to answerLeft,
            // An offer paid outside the wallet: its method, and the seconds left of its 15 minutes to pay (as a rent payment's) while unpaid.
            "pay_method" to CheckoutRoutes.payments(state)["buyer_bargain/${bargain.id}"]?.method,
            "paying_duration" to if (bargain.state == SellerBargainRoutes.BARGAIN_PAYING) (bargain.createdAt + 15 * 60 - ServerState.now()).coerceAtLeast(0) else null,
            "has_cancel_action" to (bargain.state == ServerState.BARGAIN_PENDING),
            "game" to goods.game,
            "buyer_message" to bargain.buyerMessage,
            "seller_message" to bargain.sellerMessage,
            // The stand-in keeps one text a side: the buyer's list shows it as the side's remark, the seller's history as its message.
            "buyer_remark" to bargain.buyerMessage,
            "seller_remark" to bargain.sellerMessage,
            "original_price" to order.price,
            "sell_order_mode" to order.mode,
            "asset_count" to (ListingRoutes.packages(state)[order.id]?.size ?: 1),
            "__android_goods" to Shapes.goodsSummary(state, goods) + ("tags" to InventoryRoutes.tags(state, goods.id)),
            "__android_seller" to seller?.let { Shapes.basicUser(state, it, viewerId) },
            "__android_buyer" to buyer?.let { Shapes.basicUser(state, it, viewerId) },
        )
    }
}
