package notification

import android.content.Context
import app.game.GameConfig
import app.notification.device.NotificationListRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.notification.model.NotificationResponse
import kotlinx.coroutines.Job
import qe.AppSession
import util.CoroutineLauncher

/**
 * Holds the counts of new notifications for the logged-in user, as last fetched from the server.
 */
object NotificationCenter {

    /** The counts of new notifications by kind; empty until fetched, and after [reset]. */
    var counts: Map<String, Int>
        get() = NotificationCounts.counts
        private set(value) {
            val changed = value != counts
            NotificationCounts.update(value, AppSession.currentGame)
            if (changed) listeners.forEach { it.onNotified() }
        }

    /** Told each time the counts change. */
    abstract class Listener {
        abstract fun onNotified()
    }

    private val listeners = java.util.concurrent.CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** The counts, read by kind. */
    val state: NotificationCenter
        get() = this

    /** Same as [state]. */
    val notifications: NotificationCenter
        get() = this

    /** New bargain chat messages on the user's purchases in the game of [appId] (kind `bargain_chat_buy_messages`). */
    fun bargainChatBuyCount(appId: String): Int = counts["${GameConfig.findGameName(appId) ?: appId}:bargain_chat_buy_messages"] ?: 0

    /** New bargain chat messages on the user's listings in the game of [appId] (kind `bargain_chat_sell_messages`). */
    fun bargainChatSellCount(appId: String): Int = counts["${GameConfig.findGameName(appId) ?: appId}:bargain_chat_sell_messages"] ?: 0

    /** New bargains received on the goods of [game] (kind `<game>:bargains`). */
    fun receivedBargainCount(game: String): Int = counts["$game:bargains"] ?: 0

    /** Trade offers that sellers sent for [userId]'s purchases in the current game (kind `buyer_trade_offers`). */
    fun buyerTradeOffers(userId: String?): Int = countOf(userId, "buyer_trade_offers")

    /** [userId]'s purchases in the current game whose payment is still running (kind `buyer_pending_payments`). */
    fun buyerPendingPayments(userId: String?): Int = countOf(userId, "buyer_pending_payments")

    /** Retrieval offers that wait for [userId] to accept in the current game (kind `retrieval_trades`). */
    fun retrievalTrades(userId: String?): Int = countOf(userId, "retrieval_trades")

    /** What waits on [userId]'s pending trades in a game with trade settlement: the retrieval offers and the buy orders to confirm. */
    fun pendingRetrieval(userId: String?): Int = countOf(userId, "retrieval_trades") + countOf(userId, "buy_order_to_confirm")

    /** Bargains of [userId] in the current game that the seller accepted and that wait for payment (kind `bargain_to_pay_notify`). */
    fun bargainToPay(userId: String?): Int = countOf(userId, "bargain_to_pay_notify")

    /** The count of [kind] in the current game, from the counts last fetched for [userId] (none for a guest). */
    private fun countOf(userId: String?, kind: String): Int =
        userId?.let { userStates[it] }?.get("${NotificationCounts.game}:$kind") ?: 0

    /** The user saw the bargain chats: their counts drop to 0 until the next fetch. */
    fun onBargainChatsViewed() {
        counts = counts.filterKeys { !it.endsWith("bargain_chat_sell_messages") && !it.endsWith("bargain_chat_buy_messages") }
    }

    /** New comments on the user's posts, by count key (kind `social_comment_messages`, also per game). */
    val commentCounts: Map<String, Int>
        get() = counts.filterKeys { it.substringAfterLast(':') == "social_comment_messages" }

    /** New likes of the user's posts and comments, by count key (kind `social_up_messages`). */
    val upCounts: Map<String, Int>
        get() = counts.filterKeys { it.substringAfterLast(':') == "social_up_messages" }

    /** The user saw the social messages: their counts drop to 0 until the next fetch. */
    fun onSocialMessagesLoaded() {
        counts = counts.filterKeys { !it.endsWith("social_comment_messages") && !it.endsWith("social_up_messages") }
    }

    /** The user saw the feedback history: its count drops to 0 until the next fetch. */
    fun onFeedbackHistoryLoaded() {
        counts = counts.filterKeys { it.substringAfterLast(':') != "feedback" }
    }

    private var refreshJob: Job? = null

    private val userStates = NotificationCounts.byUser

    /** The last fetched counts of each account kept on the device, by user id. */
    fun stateByUser(): Map<String, Map<String, Int>> = userStates

    /** Keeps [state] as the counts of [userId]; null forgets that account. */
    fun updateUserState(userId: String, state: Map<String, Int>?) {
        if (state == null) {
            userStates.remove(userId)
        } else {
            userStates[userId] = state
        }
    }

    /** Forgets the counts, for a user who just logged in or out. A running fetch is dropped. */
    fun reset() {
        refreshJob?.cancel()
        refreshJob = null
        counts = emptyMap()
    }

    /** Forgets the counts and the counts kept for every account. */
    fun clearAll() {
        reset()
        userStates.clear()
    }

    /**
     * Fetches the counts again. A fetch that is still running is left to finish instead of
     * starting another; a failed fetch keeps the last counts.
     */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(context: Context? = null) {
        if (refreshJob?.isActive == true) {
            return
        }
        refreshJob = CoroutineLauncher.launch {
            val result = NotificationListRequest(null).execute()
            if (result is OkResult<NotificationResponse>) {
                counts = result.data.data
                AppSession.userId?.let { updateUserState(it, counts) }
            }
        }
    }
}
