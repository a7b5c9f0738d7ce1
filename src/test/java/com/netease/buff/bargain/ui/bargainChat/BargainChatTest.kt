/*
 * Drives the bargain chat screen under Robolectric against the fake API server held by the rule.
 * Each test seeds server state, reaches the chat through the real router, list or entry launcher,
 * and captures the next started intent. open() then builds BargainChatActivity from that intent.
 * Messages are found by text through holderOf, which polls until the row appears, and texts go out
 * through send(), which advances the clock first. Afterwards the test reads the server state
 * directly to check what the screen sent, and the After hook signs the app out so a session does
 * not carry into the next test.
 */
package com.netease.buff.bargain.ui.bargainChat

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.BargainRouter
import bargain.chat.BargainChatLeftViewHolder
import bargain.chat.BargainChatRightViewHolder
import com.netease.buff.R
import com.netease.buff.bargain.ui.bargainChat.ixsaRia.IxsaRiaActivity
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.tapMenuItem
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BargainChatState
import server.ServerState
import server.addBargainChat
import server.bargainChats
import server.say
import ui.dialog.FormEncoder

/** A bargain chat (from its list, a link or a listing) shows both sides and sends texts; refusals, unread counts and pins. */
@RunWith(RobolectricTestRunner::class)
class BargainChatTest {

    /**
     * Holds the fake server and its mutable state; tests seed it before opening screens and read
     * it back for assertions.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun chatOpenedFromTheListShowsBothSidesAndSendsAText() {
        // The buyer wrote first and the seller replied, so the chat holds two messages with the
        // seller's reply last.
        val (buyer, chat) = chatWithSeller()

        // Opens the chat list in buyer mode; its row is found by its last message, which is the
        // seller's reply.
        val list = Robolectric.buildActivity(IxsaRiaActivity::class.java,
            BargainRouter.buildIxsaRiaIntent(RuntimeEnvironment.getApplication(), "buyer")).setup().get()
        rowOf(api.awaitText(list, "Make it 70")).performClick()
        // The row click only starts an intent; open() checks that it targets BargainChatActivity
        // and builds the screen from it.
        val screen = open(shadowOf(list).nextStartedActivity)

        // Left holders draw the other side and right holders the signed-in user, so the seller's
        // reply sits left and the buyer's question right.
        assertTrue(holderOf(screen, "Make it 70") is BargainChatLeftViewHolder)
        assertTrue(holderOf(screen, "Would you take 60?") is BargainChatRightViewHolder)

        send(screen, "OK, 70 then")

        assertTrue(holderOf(screen, "OK, 70 then") is BargainChatRightViewHolder)
        // A text the server accepts empties the input, while the refused case below keeps it.
        assertEquals("", screen.findViewById<EditText>(R.id.input).text.toString())
        // Compared as a pair, so a failure shows both the sender and the text of the last stored
        // message.
        assertEquals(buyer.id to "OK, 70 then", chat.messages.last().let { it.userId to it.text })
    }

    @Test
    fun textRefusedByTheServerShowsItsMessage() {
        val (_, chat) = chatWithSeller()
        // Puts the listing into a state under which the server refuses new texts, as the toast
        // awaited below shows.
        chat.sellOrder.state = "2"

        val host = hostScreen()
        // Opens by entry as a link would; the params JSON carries both the sell order id and the
        // chat id.
        EntryLauncher.launch(host, Entry(type = Entry.Type.BARGAIN_CHAT_DETAIL.value, gameCompat = "csgo",
            params = FormEncoder.toJson(mapOf("sell_order_id" to chat.sellOrder.id, "id" to chat.id))))
        val screen = open(shadowOf(host).nextStartedActivity)
        api.awaitText(screen, "Make it 70")

        send(screen, "Still there?")

        // The block gives null until the refusal toast is the latest one, idling the main looper
        // 50 ms per try.
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { it == "The item is no longer on sale, the chat is closed" } }
        assertEquals("Still there?", screen.findViewById<EditText>(R.id.input).text.toString())
        // Still only the two seeded messages, so the refused text was not stored.
        assertEquals(2, chat.messages.size)
    }

    @Test
    fun firstTextOnAListingOpensTheChat() {
        val buyer = api.signInApp()
        // Any CS listing serves; the new buyer has no chat on it yet.
        val order = api.state.sellOrders.values.first { api.state.goods.getValue(it.goodsId).game == "csgo" }

        // As the item page's chat action opens it: the listing's ids, no chat yet.
        val host = hostScreen()
        BargainRouter.startBargainChat(host, gameId = "csgo", sellOrderId = order.id, goodsId = order.goodsId)
        val screen = open(shadowOf(host).nextStartedActivity)
        // The empty state shows because no chat exists for this listing.
        api.awaitText(screen, "No messages yet")

        send(screen, "Is the price firm?")

        assertTrue(holderOf(screen, "Is the price firm?") is BargainChatRightViewHolder)
        assertEquals(null, findText(screen, "No messages yet"))
        // single() also checks that the first text created exactly one chat.
        val chat = api.state.bargainChats.chats.values.single()
        assertEquals(listOf(order.id, buyer.id, "Is the price firm?"), listOf(chat.sellOrder.id, chat.buyerId, chat.messages.single().text))
    }

    @Test
    fun sellersListShowsUnreadChatsOnOwnListingsAndPinsOneFirst() {
        // The seller signs in first so both listings added below belong to them.
        val seller = api.signInApp("Shop", "10000000077")
        val goods = api.state.goods.values.filter { it.game == "csgo" }
        val older = api.state.addBargainChat(api.state.addSellOrder(goods[0].id, seller.id, "90.00"), api.state.addUser("Ann", "10000000011"))
        api.state.say(older, api.state.users.getValue(older.buyerId), "Any discount?")
        val newer = api.state.addBargainChat(api.state.addSellOrder(goods[1].id, seller.id, "300.00"), api.state.addUser("Bob", "10000000012"))
        // Keeps the newer chat's messages timed strictly after the older one's, so without a pin
        // Bob's chat lists first.
        Thread.sleep(5)
        api.state.say(newer, api.state.users.getValue(newer.buyerId), "Is 280 fine?")
        api.state.say(newer, api.state.users.getValue(newer.buyerId), "Or 290?")

        val list = Robolectric.buildActivity(IxsaRiaActivity::class.java,
            BargainRouter.buildIxsaRiaIntent(RuntimeEnvironment.getApplication(), "seller")).setup().get()
        val olderRow = rowOf(api.awaitText(list, "Any discount?"))
        // Unread counts follow the buyers' messages: two on the newer chat, one on the older.
        assertEquals(listOf("Or 290?" to "2 unread", "Any discount?" to "1 unread"), rows(olderRow.parent as RecyclerView))

        // The long press opens the row's menu, where set_top pins the chat.
        olderRow.performLongClick()
        tapMenuItem(R.id.set_top)

        // Polls until the pinned older chat has moved above the newer one; rows() reads by adapter
        // position, so the reordering shows there.
        api.awaitMain { idleFor(100); rows(olderRow.parent as RecyclerView).map { it.first }.takeIf { it == listOf("Any discount?", "Or 290?") } }
        // The server keeps pins per seller id.
        assertEquals(setOf(older.id), api.state.bargainChats.pinned[seller.id])
    }

    /** A signed-in buyer's chat with the seeded seller on a CS listing: the buyer asked, the seller answered. */
    private fun chatWithSeller(): Pair<ServerState.User, BargainChatState.Chat> {
        val buyer = api.signInApp()
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        // The seeded user nicknamed Seller must own a CS listing, or first() throws.
        val order = api.state.sellOrders.values.first { it.sellerId == seller.id && api.state.goods.getValue(it.goodsId).game == "csgo" }
        val chat = api.state.addBargainChat(order, buyer)
        api.state.say(chat, buyer, "Would you take 60?")
        api.state.say(chat, seller, "Make it 70")
        return buyer to chat
    }

    private fun open(intent: Intent): BargainChatActivity {
        // Fails early, naming the class actually started, if the click or link led elsewhere.
        assertEquals(BargainChatActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(BargainChatActivity::class.java, intent).setup().get()
    }

    /** Types [text] and taps send (taps closer than half a second to the clock's start are dropped). */
    private fun send(screen: BargainChatActivity, text: String) {
        // 600 ms clears that tap window even for the first tap of a test.
        idleFor(600)
        screen.findViewById<EditText>(R.id.input).setText(text)
        screen.findViewById<android.view.View>(R.id.send).performClick()
    }

    /** The chat rows of [list] in order: their last message and unread count. */
    private fun rows(list: RecyclerView): List<Pair<String, String>> =
        (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }.mapNotNull { row ->
            row.findViewById<TextView>(R.id.title)?.let { it.text.toString() to row.findViewById<TextView>(R.id.unreadView).text.toString() }
        }

    /** The holder of the message row showing [text], once the list shows it. */
    private fun holderOf(screen: BargainChatActivity, text: String): RecyclerView.ViewHolder {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Polls in 50 ms steps until the text shows, then maps it up to its row's holder, whose
        // type tells which side drew it.
        return list.getChildViewHolder(rowOf(api.awaitMain { idleFor(50); findText(list, text) }))
    }
}
