/*
 * Stand-in for the app's API server: bargain chats between a buyer and the seller of a sell order
 * (`/api/market/bargain_chat/{received,sent,detail,send_message,set_top}`): the chat lists of
 * each side, one chat with its messages (opening it marks the other side's messages read), sending
 * a text (the buyer's first message opens the chat) and pinning a chat in the user's list.
 */
package server

import java.util.WeakHashMap

/** The bargain chats of one server, and the chats each user pinned. */
class BargainChatState {
    /** A message of [userId]; [read] once the other side opened the chat after it. */
    class Message(val id: String, val userId: String, val text: String, val createdAtMillis: Long = System.currentTimeMillis(), var read: Boolean = false)

    /** The chat of [buyerId] with the seller of [sellOrder], its [messages] oldest first. */
    class Chat(val id: String, val sellOrder: ServerState.SellOrder, val buyerId: String) {
        val messages = mutableListOf<Message>()
        val lastAt: Long get() = messages.lastOrNull()?.createdAtMillis ?: 0L
    }

    val chats = LinkedHashMap<String, Chat>()

    /** The chats each user pinned (user id to chat ids). */
    val pinned = LinkedHashMap<String, MutableSet<String>>()
}

private val chatStates = WeakHashMap<ServerState, BargainChatState>()

val ServerState.bargainChats: BargainChatState
    get() = synchronized(chatStates) { chatStates.getOrPut(this) { BargainChatState() } }

/** Opens a chat of [buyer] on [order]. */
fun ServerState.addBargainChat(order: ServerState.SellOrder, buyer: ServerState.User): BargainChatState.Chat =
    BargainChatState.Chat(newId("BC"), order, buyer.id).also { bargainChats.chats[it.id] = it }

/** Adds the text [text] of [user] to [chat]. */
fun ServerState.say(chat: BargainChatState.Chat, user: ServerState.User, text: String): BargainChatState.Message =
    BargainChatState.Message(newId("M"), user.id, text).also { chat.messages += it }

object BargainChatRoutes {

    /** The longest message taken. */
    const val MAX_MESSAGE_LENGTH = 200

    fun installBargainChats(table: RouteTable) {
        // The chats on the user's own listings (received) and on others' (sent), pinned first.
        table.get("/api/market/bargain_chat/received", signedIn { call, state, user ->
            list(call, state, user) { it.sellOrder.sellerId == user.id }
        })
        table.get("/api/market/bargain_chat/sent", signedIn { call, state, user ->
            list(call, state, user) { it.buyerId == user.id }
        })
        table.get("/api/market/bargain_chat/detail", signedIn { call, state, user ->
            val order = call.param("sell_order_id")?.let { state.sellOrders[it] }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "No such sell order")
            val chat = find(call, state, user, order)
                ?: return@signedIn if (call.param("id") != null) Answers.error(Answers.NOT_FOUND, "No such chat")
                else Answers.ok(linkedMapOf("bargain_chat" to null, "items" to emptyList<Any>(), "user_infos" to emptyMap<String, Any>()))
            chat.messages.filter { it.userId != user.id }.forEach { it.read = true }
            val users = listOf(chat.buyerId, order.sellerId).mapNotNull { state.users[it] }
            Answers.ok(linkedMapOf(
                "bargain_chat" to chat(state, chat, user),
                "items" to chat.messages.map(::message),
                "user_infos" to users.associate { it.id to Shapes.basicUser(state, it, user.id) },
            ))
        })
        table.post("/api/market/bargain_chat/send_message", signedIn { call, state, user ->
            val text = call.param("message")?.trim()
            val order = call.param("sell_order_id")?.let { state.sellOrders[it] }
            val chat = order?.let { find(call, state, user, it) }
            when {
                text.isNullOrEmpty() -> Answers.invalidArgument("message is required")
                text.length > MAX_MESSAGE_LENGTH -> Answers.invalidArgument("A message has at most $MAX_MESSAGE_LENGTH characters")
                order == null -> Answers.error(Answers.NOT_FOUND, "No such sell order")
                call.param("id") != null && chat == null -> Answers.error(Answers.NOT_FOUND, "No such chat")
                chat == null && order.sellerId == user.id -> Answers.invalidArgument("You cannot bargain on your own listing")
                order.state != ServerState.STATE_ON_SALE -> Answers.invalidArgument("The item is no longer on sale, the chat is closed")
                else -> {
                    state.say(chat ?: state.addBargainChat(order, user), user, text)
                    Answers.ok(null)
                }
            }
        })
        table.post("/api/market/bargain_chat/set_top", signedIn { call, state, user ->
            val chat = call.param("id")?.let { state.bargainChats.chats[it] }
            if (chat == null || (chat.buyerId != user.id && chat.sellOrder.sellerId != user.id)) {
                return@signedIn Answers.error(Answers.NOT_FOUND, "No such chat")
            }
            val pinned = state.bargainChats.pinned.getOrPut(user.id) { LinkedHashSet() }
            if (call.param("is_top") == "true") pinned += chat.id else pinned -= chat.id
            Answers.ok(null)
        })
    }

    /**
     * The chat named by `id` if the user takes part in it on [order], else (no id given) the
     * user's own chat as the buyer of [order].
     */
    private fun find(call: Call, state: ServerState, user: ServerState.User, order: ServerState.SellOrder): BargainChatState.Chat? {
        val id = call.param("id")
        return if (id != null) {
            state.bargainChats.chats[id]?.takeIf { it.sellOrder.id == order.id && (it.buyerId == user.id || order.sellerId == user.id) }
        } else {
            state.bargainChats.chats.values.firstOrNull { it.sellOrder.id == order.id && it.buyerId == user.id }
        }
    }

    /** A page of the user's chats of the game (named or given by app id) that [mine] keeps. */
    private fun list(call: Call, state: ServerState, user: ServerState.User, mine: (BargainChatState.Chat) -> Boolean): Answer {
        val game = call.param("game")?.let { game -> state.games.firstOrNull { it.appId == game }?.name ?: game } ?: "csgo"
        val pinned = state.bargainChats.pinned[user.id].orEmpty()
        val chats = state.bargainChats.chats.values
            .filter { mine(it) && it.messages.isNotEmpty() && state.goods[it.sellOrder.goodsId]?.game == game }
            .sortedWith(compareByDescending<BargainChatState.Chat> { it.id in pinned }.thenByDescending { it.lastAt })
        val goods = chats.map { it.sellOrder.goodsId }.distinct().mapNotNull { state.goods[it] }
        val users = chats.flatMap { listOf(it.buyerId, it.sellOrder.sellerId) }.distinct().mapNotNull { state.users[it] }
        return Answers.ok(Shapes.page(chats, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
            "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
            "user_infos" to users.associate { it.id to Shapes.basicUser(state, it, user.id) },
        )) { chat(state, it, user) })
    }

    /** `bargain/network/model/BargainChat`, as [viewer] sees it. */
    private fun chat(state: ServerState, chat: BargainChatState.Chat, viewer: ServerState.User): Map<String, Any?> {
        val order = Shapes.sellOrder(state, chat.sellOrder)
        val last = chat.messages.lastOrNull()
        return linkedMapOf(
            "id" to chat.id,
            "appid" to order["appid"],
            "sell_order_id" to chat.sellOrder.id,
            "goods_id" to chat.sellOrder.goodsId,
            "buyer_id" to chat.buyerId,
            "seller_id" to chat.sellOrder.sellerId,
            "asset_info" to order["asset_info"],
            "price" to chat.sellOrder.price,
            "last_message" to last?.text,
            "send_at" to chat.lastAt / 1000,
            "updated_at" to chat.lastAt / 1000,
            "unread_count" to chat.messages.count { it.userId != viewer.id && !it.read },
            "is_top" to (chat.id in state.bargainChats.pinned[viewer.id].orEmpty()),
        )
    }

    /** `bargain/network/model/BargainChatItem` of a text message. */
    private fun message(message: BargainChatState.Message): Map<String, Any?> = linkedMapOf(
        "id" to message.id,
        "operation" to "TEXT",
        "message" to message.text,
        "user_id" to message.userId,
        "created_at" to message.createdAtMillis / 1000,
        "has_read" to message.read,
        "local_create_ts" to message.createdAtMillis,
    )
}
