package com.netease.buff.store.delivery

import android.app.Activity
import android.app.AlertDialog as PlatformAlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import com.netease.buff.widget.view.TabItemView
import com.netease.ps.sly.candy.view.ProgressButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.DeliveryRoutes
import server.ServerState
import java.util.concurrent.atomic.AtomicInteger

/**
 * The store's delivery tab lists the seller's sold items, and under Renting the lessor's rented-out ones; a selected one is
 * delivered in a Steam trade offer, one that can't be sent offers a replacement.
 * Given a new view on the way back from On sale, it shows its selection bar again and delivers by its Deliver.
 * A seller with sales waiting finds the store open on To deliver, its tab and the bottom bar's Store badge telling of them until they are delivered.
 * With an auto-delivery listing too, whose tab remakes the store's tabs, To deliver and Offers count the sales and the offer waiting.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun selectedSoldItemIsDelivered() {
        val seller = api.signInApp()
        val (goods, order) = soldItem(api.state, seller)

        val main = tickOnToDeliver(goods.name)
        main.findViewById<View>(R.id.deliverButton).performClick()
        val trade = confirmDelivery()
        assertEquals(listOf(goods.id to api.state.sellOrders.getValue(order.sellOrderId).assetId), trade.items)
        assertEquals(trade.id, DeliveryRoutes.book(api.state).sent[order.id])
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == main.getString(R.string.deliveriesRequested) } }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun toDeliverAfterOnSaleDeliversASelectedItemTheServerHoldsItsTradeOffer() {
        val seller = api.signInApp()
        val (goods, order) = soldItem(api.state, seller)
        val (_, other) = soldItem(api.state, seller)
        // An auto-delivery listing, the rent and the package tabs make 6 tabs: To deliver lies beyond the pages the store keeps beside On sale.
        val listing = api.state.addSellOrder(api.state.goods.values.filter { it.game == "csgo" }[1].id, seller.id, "20.00")
        // A buyer's offer on it waits too.
        ServerState.Bargain(api.state.newId("G"), listing.id, api.state.addUser("Bidder", "10000000097").id, "18.00").also { api.state.bargains[it.id] = it }
        api.state.userMeta[seller.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true), "allow_bundle_inventory" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT, SwitchSettings.Key.ALLOW_PACKAGE_DEAL)

        val main = api.startMainFromLauncher()
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        api.awaitMain { idleFor(100); bar.getChildAt(3).findViewById<View>(R.id.indicator).takeIf { it.visibility == View.VISIBLE } }
        bar.getChildAt(3).performClick()
        // The listing adds Auto delivery, which remakes the store's tabs: To deliver and Offers still count the two sales and the offer.
        api.awaitText(main, main.getString(R.string.store_title_shelf_auto))
        val badge = { title: Int -> shownViews(main.window.decorView, TabItemView::class.java).single { it.textView.text.toString() == main.getString(title) }.newIndicator }
        assertEquals(listOf(View.VISIBLE to "2", View.VISIBLE to "1"),
            listOf(R.string.store_title_deliver, R.string.store_title_bargains).map { badge(it).visibility to badge(it).text.toString() })
        api.showTab(main, main.getString(R.string.store_title_deliver))
        val first = api.awaitText(main, goods.name)
        api.showTab(main, main.getString(R.string.store_title_shelf_manual))
        api.awaitMain { idleFor(100); first.isAttachedToWindow.takeIf { !it } }
        api.showTab(main, main.getString(R.string.store_title_deliver))
        val name = api.awaitText(main, goods.name)
        idleFor(600)
        clickable(name).performClick()
        val deliver = try {
            api.awaitMain { idleFor(100); main.findViewById<View>(R.id.deliverButton)?.takeIf { it.isShown && onShownPage(it) } }
        } catch (e: AssertionError) {
            throw AssertionError("a touch on a row shows no Deliver", e)
        }
        idleFor(600)
        deliver.performClick()
        val trade = confirmDelivery()
        val sent = DeliveryRoutes.book(api.state).sent.entries.single()
        assertTrue(sent.key in setOf(order.id, other.id))
        assertEquals(trade.id, sent.value)
    }

    @Test
    fun twoItemsTickedAcrossAPollStayTickedAndAreBothDelivered() {
        val seller = api.signInApp()
        val (goods, order) = soldItem(api.state, seller)

        val main = tickOnToDeliver(goods.name)
        // A second sale comes in: the page's next poll (5 s on) lists it beside the ticked row.
        val (other, otherOrder) = soldItem(api.state, seller, api.state.goods.values.filter { it.game == "csgo" }[1])
        idleFor(5_000)
        val otherName = api.awaitText(main, other.name)
        assertTrue("the ticked row is unticked by the poll", rowOf(api.awaitText(main, goods.name)).isActivated)
        val tint = { name: View -> (rowOf(name).background?.current as? ColorDrawable)?.color }
        assertNotEquals("a ticked row is drawn as an unticked one", tint(api.awaitText(main, goods.name)), tint(otherName))
        idleFor(600)
        clickable(otherName).performClick()
        idleFor(600)
        main.findViewById<View>(R.id.deliverButton).performClick()
        confirmDelivery()
        assertEquals(setOf(order.id, otherOrder.id), DeliveryRoutes.book(api.state).sent.keys)
    }

    @Test
    fun rentingListsARentedOutItemAndDeliversItNotSelling() {
        val lessor = api.signInApp()
        api.state.userMeta[lessor.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
        val (goods, order) = rentedOut(api.state, lessor)

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        clickable(api.awaitText(main, main.getString(R.string.store_title_deliver))).performClick()
        api.showTab(main, main.getString(R.string.renting))
        val name = awaitOnShownPage(main, goods.name)
        idleFor(600)
        clickable(name).performClick()
        idleFor(600)
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, ProgressButton::class.java).firstOrNull { it.id == R.id.deliverButton && onShownPage(it) } }.performClick()
        val trade = confirmDelivery()
        assertEquals(trade.id, DeliveryRoutes.book(api.state).sent[order.id])

        // Selling lists no sale: the rent order is not one.
        api.showTab(main, main.getString(R.string.selling))
        assertEquals(main.getString(R.string.deliveriesEmpty), awaitOnShownPage(main, goods.name, main.getString(R.string.deliveriesEmpty)).text.toString())
    }

    @Test
    fun storeOpensOnToDeliverWithItsCountAndTheStoreBadgeClearsOnceBothAreDelivered() {
        val seller = api.signInApp()
        val (goods, _) = soldItem(api.state, seller)
        val (other, _) = soldItem(api.state, seller, api.state.goods.values.filter { it.game == "csgo" }[1])

        val main = api.startMainFromLauncher()
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        val storeBadge = bar.getChildAt(3).findViewById<View>(R.id.indicator)
        api.awaitMain { idleFor(100); storeBadge.takeIf { it.visibility == View.VISIBLE } }
        // The store looks for waiting work at most every 20 s of the device's uptime, which the test's clock starts near 0.
        idleFor(20_000)
        bar.getChildAt(3).performClick()
        // The store opens on To deliver by itself, its tab counting the two sales.
        val name = awaitOnShownPage(main, goods.name)
        val deliverTab = { shownViews(main.window.decorView, TabItemView::class.java).single { it.textView.text.toString() == main.getString(R.string.store_title_deliver) } }
        val tab = deliverTab()
        assertEquals(View.VISIBLE to "2", tab.newIndicator.visibility to tab.newIndicator.text.toString())
        idleFor(600)
        clickable(name).performClick()
        idleFor(600)
        clickable(awaitOnShownPage(main, other.name)).performClick()
        idleFor(600)
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, ProgressButton::class.java).firstOrNull { it.id == R.id.deliverButton && onShownPage(it) } }.performClick()
        confirmDelivery()
        api.awaitMain { idleFor(100); DeliveryRoutes.book(api.state).sent.takeIf { it.size == 2 } }
        // The seller closes the trades drawer that the delivery opened (once drawn open), looks at Me and back at Store:
        // the counts fetched as these tabs show tell that nothing waits.
        val root = main.window.decorView
        api.awaitMain { idleFor(100); root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))); main.isTradesDrawerOpen().takeIf { it } }
        main.onBackPressed()
        idleFor(600)
        bar.getChildAt(4).performClick()
        idleFor(600)
        bar.getChildAt(3).performClick()
        api.awaitMain { idleFor(100); storeBadge.takeIf { it.visibility == View.GONE && deliverTab().newIndicator.visibility == View.GONE } }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun storeTouchedAgainPast20sAfterASaleAsksForTheCountsReadsThemAndOpensOnToDeliver() {
        val seller = api.signInApp()
        val (goods, _) = soldItem(api.state, seller)
        val asked = callsOf("/api/message/notification")

        val main = api.startMainFromLauncher()
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        val deliverCount = { shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.textView.text.toString() == main.getString(R.string.store_title_deliver) }
            ?.newIndicator?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
        // Once the counts fetched at start show on the Store badge, the seller opens Store near the clock's start:
        // it asks for the counts (the second call) and stays on On sale, its To deliver tab counting the sale.
        api.awaitMain { idleFor(100); bar.getChildAt(3).findViewById<View>(R.id.indicator).takeIf { it.visibility == View.VISIBLE } }
        bar.getChildAt(3).performClick()
        api.awaitMain { idleFor(100); asked.get().takeIf { it >= 2 && deliverCount() == "1" } }
        bar.getChildAt(0).performClick()
        // While Home shows, a second sale is paid; 25 s later the seller touches Store again.
        val (other, _) = soldItem(api.state, seller, api.state.goods.values.filter { it.game == "csgo" }[1])
        idleFor(25_000)
        val seen = asked.get()
        bar.getChildAt(3).performClick()
        // The store asks for the counts, its To deliver tab counts both sales, and it opens on To deliver.
        try {
            api.awaitMain { idleFor(100); asked.get().takeIf { it > seen } }
        } catch (e: AssertionError) {
            throw AssertionError("Store shown again asks for no counts", e)
        }
        api.awaitMain { idleFor(100); deliverCount()?.takeIf { it == "2" } }
        settlePagers(main.window.decorView)
        listOf(goods.name, other.name).forEach { awaitOnShownPage(main, it) }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun toDeliverStopsPollingWhileHomeShowsAndPollsAgainWhenStoreShows() {
        val seller = api.signInApp()
        val (goods, _) = soldItem(api.state, seller)
        val toDeliver = "/api/market/sell_order/to_deliver"
        val calls = callsOf(toDeliver)

        val main = api.startMainFromLauncher()
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigation)
        bar.getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_deliver))
        awaitOnShownPage(main, goods.name)
        // Shown, the page polls.
        val listed = calls.get()
        api.awaitMain { idleFor(100); calls.get().takeIf { it > listed } }
        // Home shows: 20 s of the screen's clock, 4 polls of 5 s, bring no call.
        bar.getChildAt(0).performClick()
        val onHome = calls.get()
        val end = SystemClock.uptimeMillis() + 20_000
        api.awaitMain { idleFor(100); (SystemClock.uptimeMillis() >= end).takeIf { it } }
        assertEquals("calls of $toDeliver while Home shows", onHome, calls.get())
        // Store again: the page polls again.
        bar.getChildAt(3).performClick()
        api.awaitMain { idleFor(100); calls.get().takeIf { it > onHome } }
    }

    /** Counts the calls of [path] that reach the server, which answers them as before. */
    private fun callsOf(path: String): AtomicInteger {
        val answer = api.server.routes.find("GET", path)!!.handler
        val calls = AtomicInteger()
        api.server.routes.get(path) { call, served -> calls.incrementAndGet(); answer(call, served) }
        return calls
    }

    /** Opens Store > To deliver from the launcher and ticks the row of [goodsName] by touch: the main screen. */
    private fun tickOnToDeliver(goodsName: String): Activity {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        clickable(api.awaitText(main, main.getString(R.string.store_title_deliver))).performClick()
        val name = api.awaitText(main, goodsName)
        idleFor(600)
        clickable(name).performClick()
        idleFor(600)
        return main
    }

    /** Confirms the delivery when its confirmation shows (once the server answers, later in a slow run), and gives the first trade offer the server then holds. */
    private fun confirmDelivery() = api.awaitMain {
        idleFor(100)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        (ShadowDialog.getLatestDialog() as? PlatformAlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        api.state.trades.values.firstOrNull { it.type == "3" }
    }

    /** Waits until the shown page of [main] shows one of [texts], and gives its view. */
    private fun awaitOnShownPage(main: Activity, vararg texts: String): TextView = try {
        api.awaitMain { idleFor(100); shownViews(main.window.decorView, TextView::class.java).firstOrNull { onShownPage(it) && it.text.toString() in texts } }
    } catch (e: AssertionError) {
        throw AssertionError("${texts.toList()} not shown; the page shows ${shownViews(main.window.decorView, TextView::class.java).filter { onShownPage(it) }.map { it.text }}", e)
    }
}

/** A CS goods ([goods], the first by default) of [seller]'s sold to a buyer, paid and waiting for delivery: the goods and the order. */
internal fun soldItem(state: ServerState, seller: ServerState.User, goods: ServerState.Goods = state.goods.values.first { it.game == "csgo" }): Pair<ServerState.Goods, ServerState.Order> {
    val listing = state.addSellOrder(goods.id, seller.id, "30.00")
    val buyer = state.addUser("Buyer", "10000000098")
    val order = ServerState.Order(state.newId("O"), listing.id, goods.id, buyer.id, seller.id, listing.price, ServerState.ORDER_PAID)
    state.orders[order.id] = order
    listing.state = "sold"
    return goods to order
}

/** A CS goods that [lessor] rented out, paid and waiting for delivery ([soldItem] with its lease): the goods and the order. */
internal fun rentedOut(state: ServerState, lessor: ServerState.User): Pair<ServerState.Goods, ServerState.Order> =
    soldItem(state, lessor).also { (_, order) -> state.rents[order.id] = ServerState.Rent(order.id, "1.50", 3, "100.00") }
