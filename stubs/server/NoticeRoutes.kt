/*
 * Stand-in for the app's API server: what the server tells a user besides their trades — the
 * announcements posted to each game's scenes (`/api/message/announcement/info`), the user's system
 * and trade messages (listed by `/api/message/social_messages` with type "system" or "trade", see
 * MessageRoutes) and the counts of new notifications by kind (`/api/message/notification`), with what
 * waits for the user by game: in their purchases, sales, leases, backpack and bargain chats.
 */
package server

import java.util.WeakHashMap

/** A message the server sent a user: [kind] is "system" or "trade"; it is read once its list is fetched. */
class Notice(
    val id: String,
    val userId: String,
    val kind: String,
    val title: String,
    val content: String,
    val createdAt: Long = ServerState.now(),
    var read: Boolean = false,
)

/** The announcements and messages of one server. */
class Notices {
    /** Game name to scene ("announcement" is the main screen's popup, "general", "sell", ...) to the announcement posted there. */
    val announcements = LinkedHashMap<String, MutableMap<String, Map<String, Any?>>>()
    val messages = mutableListOf<Notice>()
}

private val noticesOfState = WeakHashMap<ServerState, Notices>()

val ServerState.notices: Notices
    get() = synchronized(noticesOfState) { noticesOfState.getOrPut(this) { Notices() } }

/** Posts the announcement [id] with [content] to [scene] of [game], in place of the one there; a tap on it opens [link]. */
fun ServerState.postAnnouncement(game: String, id: String, content: String, title: String? = null, buttonText: String? = null, scene: String = "announcement", link: String? = null) {
    notices.announcements.getOrPut(game) { linkedMapOf() }[scene] =
        linkedMapOf("id" to id, "title" to title, "content" to content, "button_text" to buttonText, "link" to link)
}

/** Sends [user] a message of [kind] ("system" or "trade"). */
fun ServerState.sendNotice(user: ServerState.User, kind: String, title: String, content: String): Notice =
    Notice(newId("N"), user.id, kind, title, content).also { notices.messages += it }

object NoticeRoutes {

    /** The kinds of messages and the notification kind that counts their new ones. */
    private val countKinds = mapOf("system" to "system_messages", "trade" to "trade_messages")

    fun installNotices(table: RouteTable) {
        // Guests see the announcements too; with announcement_type, only that scene of each game.
        table.get("/api/message/announcement/info") { call, state ->
            val scene = call.param("announcement_type")
            Answers.ok(state.games.associate { game ->
                game.name to state.notices.announcements[game.name].orEmpty().filterKeys { scene == null || it == scene }
            })
        }
        // A guest has no messages, so no counts.
        table.get("/api/message/notification") { call, state ->
            val user = state.userOfSession(call.sessionToken) ?: return@get Answers.ok(emptyMap<String, Int>())
            val unread = state.notices.messages.filter { it.userId == user.id && !it.read }
            Answers.ok(countKinds.entries.associate { (kind, count) -> count to unread.count { it.kind == kind } } + waitingCounts(state, user))
        }
    }

    /**
     * What waits for [user], counted by game (`<game>:<kind>`) and in all games (`<kind>`): offers
     * the sellers (lessors) sent for paid orders, payments still running, retrieval offers to accept,
     * bargains the seller accepted, to pay, the orders to confirm (with trade settlement, those whose
     * offer the buyer sent) and leases asked back; the sales and rent orders to deliver, the sales to
     * confirm by hand (where the seller confirms bill orders; elsewhere they are to deliver), the
     * listings with pending bargains and the returns to accept; the items in the backpack, to
     * retrieve; and the unread messages of the bargain chats on others' listings (buy) and on the
     * user's (sell). Each thing counts under one kind.
     */
    private fun waitingCounts(state: ServerState, user: ServerState.User): Map<String, Int> {
        val gameOf = { goodsId: String? -> goodsId?.let { state.goods[it]?.game } }
        val sent = DeliveryRoutes.book(state).sent
        val orders = state.orders.values.filter { it.buyerId == user.id }
        val offered = orders.filter { it.state == ServerState.ORDER_PAID && it.id in sent }
        val toAccept = offered.filter { state.trades[sent[it.id]]?.type != "6" }
        val sold = state.orders.values.filter { it.sellerId == user.id }
        val toSend = sold.filter { it.state == ServerState.ORDER_PAID && it.id !in sent && it.id !in ManualConfirmRoutes.sent(state) }
        val settles = state.userMeta[user.id]?.get("allow_bill_order_confirm") as? Map<*, *>
        val unread = { buyer: Boolean -> state.bargainChats.chats.values.filter { (if (buyer) it.buyerId else it.sellOrder.sellerId) == user.id }
            .flatMap { chat -> chat.messages.filter { it.userId != user.id && !it.read }.map { gameOf(chat.sellOrder.goodsId) } } }
        val waiting = mapOf(
            "buyer_trade_offers" to toAccept.filter { it.id !in state.rents }.map { gameOf(it.goodsId) },
            "tenant_trade_offers" to toAccept.filter { it.id in state.rents }.map { gameOf(it.goodsId) },
            "buyer_pending_payments" to orders.filter { it.state == "paying" }.map { gameOf(it.goodsId) },
            "tenant_pending_payments" to orders.filter { it.state == RentPayRoutes.ORDER_AWAITING_PAYMENT }.map { gameOf(it.goodsId) },
            "retrieval_trades" to state.trades.values.filter { it.userId == user.id && it.type == "2" && it.state == 1 }.map { gameOf(it.items.firstOrNull()?.first) },
            "bargain_to_pay_notify" to state.bargains.values.filter { it.buyerId == user.id && it.state == SellerBargainRoutes.BARGAIN_PAYING }
                .map { gameOf(state.sellOrders[it.sellOrderId]?.goodsId) },
            "buy_order_to_confirm" to (offered - toAccept).map { gameOf(it.goodsId) }.filter { settles?.get(it) == true },
            "rent_in_to_return" to orders.filter { state.rents[it.id]?.let { rent -> rent.askedToReturn && rent.state == ServerState.RENT_RENTING } == true }.map { gameOf(it.goodsId) },
            "delivery" to toSend.filter { it.id !in state.rents && (it.id !in state.manualConfirmOrders || settles?.get(gameOf(it.goodsId)) != true) }.map { gameOf(it.goodsId) },
            "rent_delivery" to toSend.filter { it.id in state.rents }.map { gameOf(it.goodsId) },
            "sell_order_to_confirm" to sold.filter { it.state == ServerState.ORDER_PAID && it.id in state.manualConfirmOrders && it.id !in ManualConfirmRoutes.sent(state) }
                .map { gameOf(it.goodsId) }.filter { settles?.get(it) == true },
            "bargains" to state.sellOrders.values.filter { order -> order.sellerId == user.id && order.state == ServerState.STATE_ON_SALE &&
                state.bargains.values.any { it.sellOrderId == order.id && it.state == ServerState.BARGAIN_PENDING } }.map { gameOf(it.goodsId) },
            "rent_out_return_lessor_to_accept_item" to sold.filter { state.rents[it.id]?.state == ServerState.RENT_RETURNING }.map { gameOf(it.goodsId) },
            "retrieval" to state.backpack.values.filter { it.ownerId == user.id }.map { gameOf(it.goodsId) },
            "bargain_chat_buy_messages" to unread(true),
            "bargain_chat_sell_messages" to unread(false),
        )
        return waiting.flatMap { (kind, games) -> games.filterNotNull().flatMap { listOf("$it:$kind", kind) } }.groupingBy { it }.eachCount()
    }

    /**
     * [user]'s messages of [kind], newest first, in the shape of the messenger's rows
     * (`messenger/network/model/SocialMessage`); each opens its detail page. Listing them reads them.
     */
    fun messages(state: ServerState, user: ServerState.User, kind: String): List<Map<String, Any?>> =
        state.notices.messages.filter { it.userId == user.id && it.kind == kind }.sortedByDescending { it.createdAt }.map { notice ->
            notice.read = true
            linkedMapOf(
                "id" to notice.id,
                "created_at" to notice.createdAt,
                "comment" to notice.content,
                "original_title" to notice.title,
                "entry" to linkedMapOf("type" to "message_detail", "title" to notice.title,
                    "param" to Json.write(mapOf("id" to notice.id, "type" to kind))),
            )
        }
}
