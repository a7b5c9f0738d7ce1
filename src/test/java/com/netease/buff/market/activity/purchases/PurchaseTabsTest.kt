package com.netease.buff.market.activity.purchases

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.entry.MainActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.tabTitles
import com.netease.buff.widget.view.TabItemView
import org.junit.After
import notification.NotificationCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.DeliveryRoutes
import server.SellerBargainRoutes
import server.ServerState

/**
 * My purchases builds its tabs by the game: with trade settlement the pending tab lists the bought
 * orders whose offer came (to confirm); without it the retrieval tab lists the orders to receive. A
 * purchase the seller delivers by hand is cancelled from its row. Opened from the user tab, it shows
 * the tab where work waits, with badges on the tabs where it waits and on the game switcher for what
 * waits in the other games. The Me tab's Purchases tile counts an order once.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTabsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun withTradeSettlementThePendingTabListsTheOrdersToConfirm() {
        val buyer = api.signInApp()
        api.state.userMeta[buyer.id] = mutableMapOf("allow_bill_order_confirm" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM)
        val (offered, waiting) = boughtOrders(buyer)

        val page = open(PurchasesActivity.Tab.PENDING)
        val app = RuntimeEnvironment.getApplication()
        val titles = api.tabTitles(page, app.getString(R.string.title_market_trade_ongoing))
        assertFalse(titles.toString(), app.getString(R.string.my_purchase_tab_retrieval) in titles)
        val shown = pageTexts(page, offered.name)
        assertFalse(shown.toString(), waiting.name in shown)
    }

    @Test
    fun theRetrievalTabListsTheOrdersToReceive() {
        val buyer = api.signInApp()
        val (offered, waiting) = boughtOrders(buyer)

        val page = open(PurchasesActivity.Tab.RETRIEVAL)
        val shown = pageTexts(page, offered.name)
        assertFalse(shown.toString(), waiting.name in shown)
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.title_market_trade_pending) !in shownTexts(page.window.decorView))
    }

    @Test
    fun aHandDeliveredPurchaseIsCancelledFromItsRow() {
        val buyer = api.signInApp()
        val seller = api.state.users.values.first { it.nickname == "Seller" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val listing = ServerState.SellOrder(api.state.newId("S"), goods.id, seller.id, "10.00", api.state.newId("A"), state = "sold", mode = "manual")
        api.state.sellOrders[listing.id] = listing
        // Paid an hour ago: its buyer may cancel it now.
        val order = ServerState.Order(api.state.newId("O"), listing.id, goods.id, buyer.id, seller.id, "10.00", ServerState.ORDER_PAID, ServerState.now() - 3600)
        api.state.orders[order.id] = order

        val page = open(PurchasesActivity.Tab.HISTORY)
        val app = RuntimeEnvironment.getApplication()
        api.awaitMain { idleFor(100); shownViews(page.window.decorView, TextView::class.java).firstOrNull { it.text.toString() == app.getString(R.string.string_cancel_buying) } }
            .performClick()
        idleFor()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        // The row shows the order cancelled (its state line keeps 12 characters).
        pageTexts(page, app.getString(R.string.order_status_tip_canceled_by_billing_center).take(12))
        assertTrue(order.state == "failed")
    }

    @Test
    fun myPurchasesOpensOnBargainsWhenABargainWaitsForPayment() {
        val buyer = api.signInApp()
        val listing = api.state.onSale(api.state.goods.values.first { it.game == "csgo" }.id).first()
        // The buyer's bargain waits for its payment by an outside pay method.
        val bargain = ServerState.Bargain(api.state.newId("BG"), listing.id, buyer.id, "1.00", state = SellerBargainRoutes.BARGAIN_PAYING)
        api.state.bargains[bargain.id] = bargain

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        api.awaitText(main, "Purchases")
        // The user tab fetches what waits for the user as it shows.
        api.awaitMain { idleFor(100); NotificationCenter.notifications.bargainToPay(buyer.id).takeIf { it > 0 } }
        idleFor(1000)
        val page = tapPurchases(main)

        api.tabTitles(page, main.getString(R.string.my_purchase_tab_bargains))
        assertEquals(main.getString(R.string.my_purchase_tab_bargains), page.pages[page.viewPager.currentItem].title.toString())
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anOfferSentForAPaidOrderBadgesTheMeTabAndTheHistoryTabClearOfItsTitle() {
        val buyer = api.signInApp()
        // With trade settlement; a buy order left paying, which Buy orders does not list.
        api.state.userMeta[buyer.id] = mutableMapOf("allow_bill_order_confirm" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM)
        val goods = boughtOrders(buyer)
        ServerState.BuyOrder(api.state.newId("B"), goods[1].id, buyer.id, "10.00", 1, state = "paying").also { api.state.buyOrders[it.id] = it }

        val main = api.startMainFromLauncher()
        val me = main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4)
        api.awaitMain { idleFor(100); me.findViewById<View>(R.id.indicator).takeIf { it.isShownWithSize() } }
        me.performClick()
        // The Purchases tile counts the one order once; the Buy orders tile counts nothing.
        val tileBadge = { tile: String -> clickable(api.awaitText(main, tile)).findViewById<TextView>(R.id.indicator_badge) }
        assertEquals("1", api.awaitMain { idleFor(100); tileBadge("Purchases").takeIf { it.isShown } }.text.toString())
        assertFalse(tileBadge("Buy orders").isShown)
        val history = historyTab(tapPurchases(main))
        api.awaitMain { idleFor(100); history.newIndicator.takeIf { it.isShownWithSize() } }
        assertFalse(android.graphics.Rect.intersects(bounds(history.newIndicator), bounds(history.textView)))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun theGameSwitchersBadgeCountsWhatWaitsInTheOtherGamesOnly() {
        val buyer = api.signInApp()
        boughtOrders(buyer)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val page = tapPurchases(main)
        // History's badge tells of this game's offer; the game switcher's badge does not.
        api.awaitMain { idleFor(100); historyTab(page).newIndicator.takeIf { it.visibility == View.VISIBLE } }
        assertFalse(page.viewToolbarGameNotificationView.isShown)

        // An offer comes for an order in another game: the purchases opened again show it on the game switcher's icon.
        boughtOrders(buyer, "dota2")
        page.onBackPressed()
        val again = tapPurchases(main)
        val badge = api.awaitMain { idleFor(100); again.viewToolbarGameNotificationView.takeIf { it.isShownWithSize() } }
        val switcher = (badge.parent as View).findViewById<View>(R.id.gameIcon)
        assertTrue(switcher.isShownWithSize() && android.graphics.Rect.intersects(bounds(badge), bounds(switcher)))
    }

    /** Taps the Purchases tile of the Me tab shown on [main] and starts the screen that it opens. */
    private fun tapPurchases(main: MainActivity): PurchasesActivity {
        clickable(api.awaitText(main, "Purchases")).performClick()
        val opened = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == PurchasesActivity::class.java.name } }
        return Robolectric.buildActivity(PurchasesActivity::class.java, opened).setup().get()
    }

    private fun historyTab(page: PurchasesActivity): TabItemView {
        val title = page.getString(R.string.my_purchase_tab_history)
        api.tabTitles(page, title)
        return shownViews(page.window.decorView, TabItemView::class.java).first { it.textView.text.toString() == title }
    }

    private fun bounds(view: View) = android.graphics.Rect(view.left, view.top, view.right, view.bottom)

    /** Two paid orders of [buyer] in [game]: the seller has sent the offer of the first (its goods are returned first). */
    private fun boughtOrders(buyer: ServerState.User, game: String = "csgo"): List<ServerState.Goods> {
        val state = api.state
        val seller = state.users.values.first { it.nickname == "Seller" }
        val goods = state.goods.values.filter { it.game == game }.take(2)
        goods.forEachIndexed { i, it ->
            val order = ServerState.Order(state.newId("O"), state.onSale(it.id).first().id, it.id, buyer.id, seller.id, "10.00", ServerState.ORDER_PAID)
            state.orders[order.id] = order
            if (i == 0) DeliveryRoutes.book(state).sent[order.id] = state.newId("T")
        }
        return goods
    }

    private fun open(tab: PurchasesActivity.Tab): PurchasesActivity {
        val intent = PurchasesActivity.createIntent(RuntimeEnvironment.getApplication(), initPage = tab)
        return Robolectric.buildActivity(PurchasesActivity::class.java, intent).setup().get()
    }

    /** The texts of the shown page once it shows [name]. */
    private fun pageTexts(page: PurchasesActivity, name: String): List<String> = try {
        api.awaitMain {
            idleFor(100)
            settlePagers(page.window.decorView)
            shownViews(page.window.decorView, TextView::class.java).filter { onShownPage(it) }.map { it.text.toString() }.takeIf { name in it }
        }
    } catch (e: AssertionError) {
        throw AssertionError("page ${page.viewPager.currentItem} shows ${shownTexts(page.window.decorView)}; toast ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}", e)
    }
}
