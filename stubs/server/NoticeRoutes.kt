/*
 * Stand-in for the app's API server: what the server tells a user besides their trades — the
 * announcements posted to each game's scenes (`/api/message/announcement/info`), the user's system
 * and trade messages (listed by `/api/message/social_messages` with type "system" or "trade", see
 * MessageRoutes) and the counts of new notifications by kind (`/api/message/notification`), with what
 * waits in the user's purchases by game.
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
            Answers.ok(countKinds.entries.associate { (kind, count) -> count to unread.count { it.kind == kind } } + purchaseCounts(state, user))
        }
    }

    /**
     * What waits in [user]'s purchases, counted by game (`<game>:<kind>`) and in all games
     * (`<kind>`): offers the sellers sent for paid orders, payments still running, retrieval offers
     * to accept and bargains the seller accepted, to pay.
     */
    private fun purchaseCounts(state: ServerState, user: ServerState.User): Map<String, Int> {
        val gameOf = { goodsId: String? -> goodsId?.let { state.goods[it]?.game } }
        val orders = state.orders.values.filter { it.buyerId == user.id }
        val waiting = mapOf(
            "buyer_trade_offers" to orders.filter { it.state == ServerState.ORDER_PAID && it.id in DeliveryRoutes.book(state).sent }.map { gameOf(it.goodsId) },
            "buyer_pending_payments" to orders.filter { it.state == "paying" }.map { gameOf(it.goodsId) },
            "retrieval_trades" to state.trades.values.filter { it.userId == user.id && it.type == "2" && it.state == 1 }.map { gameOf(it.items.firstOrNull()?.first) },
            "bargain_to_pay_notify" to state.bargains.values.filter { it.buyerId == user.id && it.state == SellerBargainRoutes.BARGAIN_PAYING }
                .map { gameOf(state.sellOrders[it.sellOrderId]?.goodsId) },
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
