package store

import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import com.netease.buff.widget.view.TabItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.ServerState
import server.manualConfirmOrders

/**
 * For a seller who confirms bill orders, the store tab shows pending and settling tabs instead of delivery: pending lists the sales to send, settling the sales made, not those to send.
 * Pending's count tells its rows, a sale confirmed by hand once.
 */
@RunWith(RobolectricTestRunner::class)
class StorePendingSettlingTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun pendingListsTheSalesToSendAndSettlingTheSalesMade() {
        val state = api.state
        val seller = api.signInApp()
        state.userMeta[seller.id] = mutableMapOf("allow_bill_order_confirm" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM)
        val buyer = state.addUser("Buyer", "10000000097")
        val (toSend, settled, byHand) = state.goods.values.filter { it.game == "csgo" }.take(3)
        for ((goods, orderState) in listOf(toSend to ServerState.ORDER_PAID, settled to "success", byHand to ServerState.ORDER_PAID)) {
            val listing = state.addSellOrder(goods.id, seller.id, "30.00").also { it.state = "sold" }
            val order = ServerState.Order(state.newId("O"), listing.id, goods.id, buyer.id, seller.id, listing.price, orderState)
            state.orders[order.id] = order
            if (goods == byHand) state.manualConfirmOrders += order.id
        }

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        idleFor(600)
        val root = main.window.decorView
        val pending = tapTabUntil(root, main.getString(R.string.store_title_pending)) { pageTexts(root).takeIf { toSend.name in it && byHand.name in it } }
        assertFalse(settled.name in pending)
        // Its two rows, the sale to send and the sale confirmed by hand, make its count.
        val badge = api.awaitMain { idleFor(100); shownViews(root, TabItemView::class.java).firstOrNull { it.textView.text.toString() == main.getString(R.string.store_title_pending) }?.newIndicator?.takeIf { it.isShown } }
        assertEquals("2", badge.text.toString())
        assertFalse(main.getString(R.string.store_title_deliver) in shownTexts(root))
        val settling = tapTabUntil(root, main.getString(R.string.store_title_settling)) { pageTexts(root).takeIf { settled.name in it } }
        // A sale still to send is not settling.
        assertFalse(toSend.name in settling)
    }

    /** The texts on the shown page of every pager (a pager also lays out the pages beside it). */
    private fun pageTexts(root: android.view.View): List<String> =
        shownViews(root, TextView::class.java).filter { onShownPage(it) }.map { it.text.toString() }

    /** Taps the tab [title] on the shown page (the tabs may be built again meanwhile) until [shows] gives non-null. */
    private fun <T : Any> tapTabUntil(root: android.view.View, title: String, shows: () -> T?): T = try {
        api.awaitMain {
            shownViews(root, TabItemView::class.java).firstOrNull { it.textView.text.toString() == title && onShownPage(it) }?.performClick()
            settlePagers(root)
            shows()
        }
    } catch (e: AssertionError) {
        throw AssertionError("tab $title: the screen shows ${shownTexts(root)}", e)
    }
}
