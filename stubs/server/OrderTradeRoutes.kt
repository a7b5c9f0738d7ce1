/*
 * Stand-in for the app's API server: the Steam trades of bought orders (P2P, "manual_plus") and the
 * actions on an order after it was paid. The buyer's orders to receive, to confirm and waiting for
 * others (`/api/market/buy_order/{to_receive,to_confirm,wait_others_confirm}`); the buyer sending the
 * trade offer (`/api/market/manual_plus/send_offer/preview`, `.../buyer_send_offer`) or asking the
 * seller to (`/api/market/bill_order/ask_seller_to_send_offer`); the lessor sending a rent order's
 * offer (`/api/market/manual_plus/rent/seller_send_offer`, one rent order's from its page by
 * `/api/market/rent_order/to_deliver`); either side accepting an offer
 * (`/api/market/manual_plus/{buyer,seller}_accept_offer`); the trade partner's Steam profile
 * (`/api/market/{bill,rent}_order/partner_steam_info/{batch,refresh}`, a bot's through
 * `/api/market/steam_trade/refresh_bot_info`) and the user's own Steam name among others
 * (`/account/api/steam_personaname_choices`); the seller cancelling before delivery
 * (`/api/market/{bill,rent}_order/deliver/cancel{,/preview}`), the buyer closing a payment, changing
 * the fee coupon or reminding the seller (`/api/market/bill_order/{close_pay_order,
 * change_coupon/fee_discount,notify_delivery}`); the price of renewing a lease
 * (`/api/market/goods/rent/delay/preview`); and the evidence of a trade confirmed by hand
 * (`/api/market/bill_order/manual_confirm/{image,dispute/detail,seller_settle}`).
 */
package server

import java.math.BigDecimal
import java.util.Collections
import java.util.WeakHashMap

object OrderTradeRoutes {

    /** What the server knows of an order's trade beyond its state. */
    class Book {
        /** Bill orders whose buyer asked the seller to send the offer. */
        val askedSeller = LinkedHashSet<String>()
        /** Bill orders whose buyer reminded the seller to deliver. */
        val notified = LinkedHashSet<String>()
        /** Bill order id to its fee-discount coupon. */
        val coupons = LinkedHashMap<String, String>()
        /** Bill order id to the screenshots handed in as evidence (URLs), and to the settled orders. */
        val images = LinkedHashMap<String, MutableList<String>>()
        val settled = LinkedHashSet<String>()
    }

    private val books = Collections.synchronizedMap(WeakHashMap<ServerState, Book>())

    fun book(state: ServerState): Book = books.getOrPut(state) { Book() }

    /** The id of the trade (in DeliveryRoutes' book) that the offer of [order] was sent in, if any. */
    private fun tradeOf(state: ServerState, order: ServerState.Order): String? = DeliveryRoutes.book(state).sent[order.id]

    /** The bought orders of [user] in [game] that are paid and wait for their trade, newest first. */
    private fun waiting(state: ServerState, user: ServerState.User, game: String?): List<ServerState.Order> =
        state.orders.values.filter {
            it.buyerId == user.id && it.state == ServerState.ORDER_PAID && (game == null || state.goods[it.goodsId]?.game == game)
        }.sortedByDescending { it.createdAt }

    private fun buyerList(table: RouteTable, path: String, pick: (ServerState, ServerState.Order) -> Boolean) {
        table.get(path, signedIn { call, state, user ->
            val orders = waiting(state, user, call.param("game")).filter { pick(state, it) }
            val goods = orders.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            val users = orders.flatMap { listOf(it.buyerId, it.sellerId) }.distinct().mapNotNull { state.users[it] }
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to users.associate { it.id to ZoneRoutes.basicUser(it) },
            )) { order ->
                val shape = LinkedHashMap(PurchaseRoutes.billOrder(state, order))
                tradeOf(state, order)?.let { shape["receive_expire_timeout"] = (state.trades[it]?.createdAt ?: order.createdAt) + 12 * 3600 - ServerState.now() }
                shape
            })
        })
    }

    /** The Steam profile of [user] as a trade partner sees it. */
    fun profile(user: ServerState.User): Map<String, Any?> = linkedMapOf(
        "steamid" to user.steamId,
        "nickname" to user.nickname,
        "avatar" to user.avatar,
        "level" to (user.id.filter { it.isDigit() }.takeLast(2).toIntOrNull() ?: 0).toString(),
        "steam_age" to "1",
        "is_private" to (user.steamId == null),
    )

    /** The other side of [order] for [user], when [user] is one of its sides. */
    private fun partner(state: ServerState, user: ServerState.User, order: ServerState.Order?): ServerState.User? = when (user.id) {
        order?.buyerId -> state.users[order.sellerId]
        order?.sellerId -> state.users[order.buyerId]
        else -> null
    }

    /** Accepts the trade offer [call] names, as one of [user]'s: the trade ends and the orders sent in it succeed. */
    private fun accept(call: Call, state: ServerState, user: ServerState.User): Answer {
        val trade = state.trades[call.param("trade_id")]?.takeIf { it.userId == user.id && it.state == 1 }
            ?: return Answers.invalidArgument("This trade offer can't be accepted")
        state.trades.remove(trade.id)
        val sent = DeliveryRoutes.book(state).sent
        sent.filterValues { it == trade.id }.keys.forEach { id -> state.orders[id]?.state = "success" }
        return Answers.ok(linkedMapOf("note_text" to null))
    }

    /** The order [id] of [user] as the buyer (when [buyer]) or the seller, still paid and waiting. */
    private fun own(state: ServerState, user: ServerState.User, id: String?, buyer: Boolean): ServerState.Order? =
        state.orders[id]?.takeIf { (if (buyer) it.buyerId else it.sellerId) == user.id && it.state == ServerState.ORDER_PAID }

    private fun ids(call: Call, name: String): List<String> =
        (call.json[name] as? List<*>)?.map { it.toString() } ?: call.param(name)?.split(',')?.filter { it.isNotBlank() }.orEmpty()

    /** Install after DeliveryRoutes and RentOrderRoutes. */
    fun installOrderTrades(table: RouteTable) {
        buyerList(table, "/api/market/buy_order/to_receive") { state, order -> tradeOf(state, order) != null }
        buyerList(table, "/api/market/buy_order/to_confirm") { state, order -> tradeOf(state, order) != null }
        buyerList(table, "/api/market/buy_order/wait_others_confirm") { state, order -> tradeOf(state, order) == null }
        // The P2P orders whose buyer has neither sent the offer nor asked the seller to.
        table.get("/api/market/buy_order/wait_send_offers", signedIn { call, state, user ->
            val orders = waiting(state, user, call.param("game")).filter {
                state.sellOrders[it.sellOrderId]?.mode == "manual_plus" && tradeOf(state, it) == null && it.id !in book(state).askedSeller
            }
            Answers.ok(linkedMapOf("items" to orders.map { PurchaseRoutes.billOrder(state, it) }))
        })

        // The buyer may send the offers when every order waits for one and its seller has a trade url.
        table.get("/api/market/manual_plus/send_offer/preview", signedIn { call, state, user ->
            val orders = ids(call, "order_ids").map { own(state, user, it, buyer = true) ?: return@signedIn Answers.invalidArgument("No such order to trade") }
            if (orders.isEmpty() || orders.any { tradeOf(state, it) != null }) return@signedIn Answers.invalidArgument("The offer was sent already")
            if (orders.any { state.users[it.sellerId]?.tradeUrl == null }) return@signedIn Answers.error("P2P Seller Must Send", "The seller has to send this trade offer")
            Answers.ok(linkedMapOf("count" to orders.size))
        })
        // One offer per order, from the buyer's signed-in Steam to the seller, who accepts it; a hand-over
        // of the Steam login alone (`only_sync_cookie`) goes to the Steam settings' route as before.
        val syncCookie = table.find("POST", "/api/market/manual_plus/buyer_send_offer")!!.handler
        table.post("/api/market/manual_plus/buyer_send_offer", signedIn { call, state, user ->
            if (call.param("only_sync_cookie") == "1") return@signedIn syncCookie(call, state)
            if (call.param("cookies").isNullOrBlank()) return@signedIn Answers.error("Steam Login Required", "Sign in to Steam first")
            val orders = ids(call, "bill_orders").mapNotNull { own(state, user, it, buyer = true) }.filter { tradeOf(state, it) == null }
            if (orders.isEmpty()) return@signedIn Answers.invalidArgument("No order waits for an offer")
            val trades = orders.map { order ->
                val trade = ServerState.Trade(state.newId("T"), order.sellerId, "6", 1, listOf(order.goodsId to DeliveryRoutes.assetOf(state, order)))
                state.trades[trade.id] = trade
                DeliveryRoutes.book(state).sent[order.id] = trade.id
                linkedMapOf("bill_order_id" to order.id, "trade_id" to trade.id)
            }
            Answers.ok(linkedMapOf("assets" to trades))
        })
        table.post("/api/market/bill_order/ask_seller_to_send_offer", signedIn { call, state, user ->
            if (user.tradeUrl == null) return@signedIn Answers.error("Steam Trade Url Binding Required", "Set your trade url first")
            // Each order that can't be asked, with the reason; the others are asked.
            val failed = linkedMapOf<String, String>()
            for (id in ids(call, "bill_orders") + listOfNotNull(call.param("bill_order_id"))) {
                val order = own(state, user, id, buyer = true)
                when {
                    order == null -> failed[id] = "No such order waits for delivery"
                    tradeOf(state, order) != null -> failed[id] = "The offer was sent already"
                    else -> book(state).askedSeller += order.id
                }
            }
            Answers.ok(failed)
        })
        // The lessor's offers of rent orders go the way of the seller's deliveries.
        val sellerSend = table.find("POST", "/api/market/manual_plus/seller_send_offer")!!.handler
        table.post("/api/market/manual_plus/rent/seller_send_offer") { call, state ->
            val user = state.userOfSession(call.sessionToken)
            if (user != null && ids(call, "bill_orders").any { state.orders[it]?.sellerId == user.id && it !in state.rents }) {
                Answers.invalidArgument("Not a rent order")
            } else sellerSend(call, state)
        }
        val rentSend = table.find("POST", "/api/market/manual_plus/rent/seller_send_offer")!!.handler
        table.post("/api/market/rent_order/to_deliver") { call, state ->
            rentSend(Call(call.method, call.path, call.params, mapOf("bill_orders" to listOfNotNull(call.param("rent_order_id"))), call.cookies, call.headers), state)
        }
        table.post("/api/market/manual_plus/buyer_accept_offer", signedIn(::accept))
        table.post("/api/market/manual_plus/seller_accept_offer", signedIn(::accept))

        table.post("/api/market/steam_trade/refresh_bot_info", signedIn { call, state, user ->
            val trade = state.trades[call.param("bot_trade_id")]?.takeIf { it.userId == user.id }
                ?: return@signedIn Answers.invalidArgument("No such trade")
            Answers.ok(linkedMapOf("steamid" to "7656119${trade.id.filter { it.isDigit() }.padStart(10, '0')}", "nickname" to trade.botName,
                "level" to "10", "steam_age" to "5", "is_private" to false))
        })
        for ((kind, key) in listOf("bill_order" to "bill_orders", "rent_order" to "rent_orders")) {
            table.get("/api/market/$kind/partner_steam_info/batch", signedIn { call, state, user ->
                Answers.ok(ids(call, key).mapNotNull { id -> partner(state, user, state.orders[id])?.let { id to profile(it) } }.toMap())
            })
            val idKey = kind + "_id"
            table.post("/api/market/$kind/partner_steam_info/refresh", signedIn { call, state, user ->
                val other = partner(state, user, state.orders[call.param(idKey)]) ?: return@signedIn Answers.invalidArgument("No such order")
                Answers.ok(profile(other))
            })
            // Either side cancels an order whose offer was not sent yet: the buyer gets the price back.
            val cancelable = { state: ServerState, user: ServerState.User, id: String? ->
                (own(state, user, id, buyer = false) ?: own(state, user, id, buyer = true))?.takeIf { tradeOf(state, it) == null }
            }
            table.get("/api/market/$kind/deliver/cancel/preview", signedIn { call, state, user ->
                val order = cancelable(state, user, call.param(idKey)) ?: return@signedIn Answers.invalidArgument("This order can't be cancelled")
                Answers.ok(linkedMapOf("tip" to "Cancel the order? ${order.price} goes back to the buyer."))
            })
            table.post("/api/market/$kind/deliver/cancel", signedIn { call, state, user ->
                val order = cancelable(state, user, call.param(idKey)) ?: return@signedIn Answers.invalidArgument("This order can't be cancelled")
                order.state = "failed"
                state.wallets[order.buyerId] = (state.wallets[order.buyerId] ?: BigDecimal.ZERO) + BigDecimal(order.price)
                state.sellOrders[order.sellOrderId]?.let { it.state = ServerState.STATE_ON_SALE; it.updatedAt = ServerState.now() }
                Answers.ok(null)
            })
        }
        // The buyer closes a bought order's payment under way (not paid yet): the order fails.
        table.post("/api/market/bill_order/close_pay_order", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { it.buyerId == user.id && it.state == RentPayRoutes.ORDER_AWAITING_PAYMENT }
                ?: return@signedIn Answers.invalidArgument("No payment of this order is under way")
            order.state = "failed"
            state.sellOrders[order.sellOrderId]?.let { it.state = ServerState.STATE_ON_SALE; it.updatedAt = ServerState.now() }
            Answers.ok(null)
        })
        // The state of a bought order's payment: "paying" while it runs, else the order's state.
        table.get("/api/market/bill_order/check_state", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { it.buyerId == user.id } ?: return@signedIn Answers.invalidArgument("No such order")
            Answers.ok(linkedMapOf("state" to if (order.state == RentPayRoutes.ORDER_AWAITING_PAYMENT) "paying" else order.state))
        })
        table.post("/api/market/bill_order/change_coupon/fee_discount", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { it.buyerId == user.id || it.sellerId == user.id }
                ?: return@signedIn Answers.invalidArgument("No such order")
            val id = call.param("coupon_id").orEmpty()
            if (id.isEmpty()) book(state).coupons.remove(order.id) else {
                state.coupons.firstOrNull { it.id == id && it.userId == user.id && it.state == "unused" }
                    ?: return@signedIn Answers.invalidArgument("This coupon can't be used")
                book(state).coupons[order.id] = id
            }
            Answers.ok(null)
        })
        table.post("/api/market/bill_order/notify_delivery", signedIn { call, state, user ->
            val order = own(state, user, call.param("bill_order_id"), buyer = true) ?: return@signedIn Answers.invalidArgument("No order waits for delivery")
            if (!book(state).notified.add(order.id)) return@signedIn Answers.invalidArgument("The seller was reminded already")
            Answers.ok(null)
        })

        // What renewing a running lease by delay_day days costs, paid from the balance.
        table.get("/api/market/goods/rent/delay/preview", signedIn { call, state, user ->
            val rent = state.rents[call.param("rent_order_id")]
                ?.takeIf { state.orders[it.orderId]?.buyerId == user.id && it.state == ServerState.RENT_RENTING }
                ?: return@signedIn Answers.invalidArgument("This rent order can't be renewed")
            val days = call.param("delay_day")?.toIntOrNull()?.takeIf { it > 0 } ?: return@signedIn Answers.invalidArgument("Invalid delay_day")
            val amount = BigDecimal(rent.unitPrice).multiply(BigDecimal(days))
            Answers.ok(linkedMapOf("price" to amount.toPlainString(), "amount" to amount.toPlainString(),
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, amount))))
        })

        table.get("/account/api/steam_personaname_choices", signedIn { _, state, user ->
            // Names like those of other users, none of them a real profile.
            val others = state.users.values.filter { it.id != user.id }.take(3)
            Answers.ok(linkedMapOf("items" to others.mapIndexed { i, other ->
                linkedMapOf("steam_name" to "${other.nickname}_${i + 1}", "steam_level" to "${i + 1}", "steam_avatar" to "", "steam_age" to "${i + 1}")
            }))
        })

        // Screenshots as evidence of a trade confirmed by hand; the seller settles once one is in.
        table.post("/api/market/bill_order/manual_confirm/image", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { (it.buyerId == user.id || it.sellerId == user.id) && it.id in state.manualConfirmOrders }
                ?: return@signedIn Answers.invalidArgument("No order confirmed by hand")
            val urls = (call.json["images"] as? List<*>)?.map { it.toString() } ?: listOfNotNull(call.param("image") ?: call.param("url"))
            if (urls.isEmpty()) return@signedIn Answers.invalidArgument("No screenshot")
            book(state).images.getOrPut(order.id) { mutableListOf() } += urls
            Answers.ok(null)
        })
        table.get("/api/market/bill_order/manual_confirm/dispute/detail", signedIn { call, state, user ->
            val order = state.orders[call.param("bill_order_id")]?.takeIf { (it.buyerId == user.id || it.sellerId == user.id) && it.id in state.manualConfirmOrders }
                ?: return@signedIn Answers.invalidArgument("No order confirmed by hand")
            Answers.ok(linkedMapOf("bill_order_id" to order.id, "images" to book(state).images[order.id].orEmpty(),
                "text" to if (order.id in book(state).settled) "Settled" else "Waiting for the evidence to be checked"))
        })
        table.post("/api/market/bill_order/manual_confirm/seller_settle", signedIn { call, state, user ->
            val order = own(state, user, call.param("bill_order_id"), buyer = false)?.takeIf { it.id in state.manualConfirmOrders }
                ?: return@signedIn Answers.invalidArgument("No order to settle")
            call.param("image")?.let { book(state).images.getOrPut(order.id) { mutableListOf() } += it }
            if (book(state).images[order.id].isNullOrEmpty()) return@signedIn Answers.invalidArgument("Hand in a screenshot of the trade first")
            book(state).settled += order.id
            order.state = "success"
            state.wallets[user.id] = (state.wallets[user.id] ?: BigDecimal.ZERO) + BigDecimal(order.price)
            Answers.ok(null)
        })
    }
}
