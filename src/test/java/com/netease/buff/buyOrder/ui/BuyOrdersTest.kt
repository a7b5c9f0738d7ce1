/*
 * Tests the pending buy-orders list and the buy-order settings page against the seeded test
 * server. Screens open either through an entry launched from a host screen or, for the ordering
 * test, from the Me tab of the started app. Rows are found as shown
 * BuyOrderGoodsItemFullWidthWithHeaderView items and read by their goods name; cancelling taps a
 * row's light action button and confirms the dialog. Assertions check both the rows on screen and
 * the state of the server's buy-order objects.
 */
package com.netease.buff.buyOrder.ui

import android.content.DialogInterface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.buyOrder.view.BuyOrderGoodsItemFullWidthWithHeaderView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.tapClickable
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BuyOrderRoutes
import server.ServerState

/**
 * The user's pending buy orders list what the server holds, cancel there (a refusal keeps the row) and order by price with the search
 * bar's toggle; the settings page shows the user meta's buy-order state.
 */
@RunWith(RobolectricTestRunner::class)
class BuyOrdersTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pendingBuyOrdersAreListedAndOneIsCancelled() {
        val buyer = api.signInApp()
        // The first two csgo goods in map order, each given one pending order below.
        val (first, second) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        val kept = buyOrder(buyer, first, "70.00", 2)
        val cancelled = buyOrder(buyer, second, "300.00", 1)

        val screen = open(Entry(type = Entry.Type.BUY_ORDER.value), BuyOrdersActivity::class.java)
        api.awaitText(screen, first.name)
        api.awaitText(screen, second.name)

        // Cancels the second order; the first must stay listed and open.
        cancel(screen, second.name)
        // Waits until the cancelled row leaves the list before checking the server state.
        api.awaitMain { idleFor(100); names(screen).takeIf { second.name !in it } }

        assertEquals(BuyOrderRoutes.BUY_ORDER_CANCELED, cancelled.state)
        assertEquals(ServerState.STATE_ON_SALE, kept.state)
        assertEquals(listOf(first.name), names(screen))
    }

    @Test
    fun aCancelTheServerRefusesShowsItsReasonAndKeepsTheRow() {
        val buyer = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = buyOrder(buyer, goods, "70.00", 1)
        val screen = open(Entry(type = Entry.Type.BUY_ORDER.value), BuyOrdersActivity::class.java)
        api.awaitText(screen, goods.name)
        // Closed on the server after the list is shown, so the cancel request is refused.
        order.state = "done"

        cancel(screen, goods.name)

        assertEquals("The buy order is no longer open", api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
        // The refused order's row is still the only one listed.
        assertEquals(listOf(goods.name), names(screen))
    }

    @Test
    fun thePriceToggleOrdersTheBuyOrdersLowToHighThenHighToLow() {
        val buyer = api.signInApp()
        val (ak, awp, glock) = api.state.goods.values.filter { it.game == "csgo" }
        // Newest first: AK-47 (70.00), AWP (300.00), Glock-18 (10.00).
        listOf(glock to "10.00", awp to "300.00", ak to "70.00").forEachIndexed { age, (goods, price) ->
            ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, price, 1, createdAt = ServerState.now() - 60L * (3 - age)).also { api.state.buyOrders[it.id] = it }
        }
        // createdAt subtracts 60 × (3 - age) seconds, placing glock 180 s, awp 120 s and ak 60 s
        // before now.
        val screen = openFromMeTab()
        // Waits for the default newest-first order before any toggle tap.
        api.awaitMain { idleFor(50); rowOrder(screen).takeIf { it == listOf(ak.name, awp.name) } }

        // The price toggle is the search bar's secondary icon, awaited until it is laid out with a
        // size.
        val toggle = api.awaitMain { idleFor(100); shownViews(screen.window.decorView, SearchView::class.java).firstOrNull()?.getSecondaryIcon()?.takeIf { it.isShownWithSize() } }
        // The first two rows, low to high, then high to low.
        for (expected in listOf(listOf(glock, ak), listOf(awp, ak))) {
            // Spaces the taps past the half-second tap interval.
            idleFor(600)
            tapClickable(toggle)
            // By price low to high, the first two are glock at 10.00 and ak at 70.00; high to low,
            // they are awp at 300.00 and ak at 70.00.
            val shown = expected.map { it.name }
            // On timeout, rethrows with the rows actually shown so the failure is readable.
            try {
                api.awaitMain { idleFor(50); rowOrder(screen).takeIf { it == shown } }
            } catch (e: AssertionError) {
                throw AssertionError("the rows read ${rowOrder(screen)}", e)
            }
        }
    }

    /** Starts the app, taps the Me tab and its "Buy orders" tile; starts the page the tile opens. */
    private fun openFromMeTab(): BuyOrdersActivity {
        val main = api.startMainFromLauncher()
        // Child index 4 is the tab that holds the Buy orders tile.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val tile = api.awaitText(main, "Buy orders")
        // Lets the tab finish loading before the tile is tapped.
        idleFor(1000)
        tapClickable(tile)
        // Drains the started intents, skipping any other screen the app started, until one targets
        // BuyOrdersActivity; the sequence ends when no started intent remains.
        val opened = api.awaitMain { idleFor(100); generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == BuyOrdersActivity::class.java.name } }
        return Robolectric.buildActivity(BuyOrdersActivity::class.java, opened).setup().get()
    }

    /** The goods names of the shown rows (the small screen has room for two), in the list's order. */
    private fun rowOrder(screen: android.app.Activity): List<String> = rows(screen)
        .sortedBy { row -> rowOf(row).let { (it.parent as RecyclerView).getChildAdapterPosition(it) } }
        .map { it.assetView.nameView.text.toString() }

    /** Taps the row's cancel button and confirms. */
    private fun cancel(screen: android.app.Activity, name: String) {
        // The light action button is the row's cancel, and it opens a confirm dialog.
        rows(screen).single { it.assetView.nameView.text.toString() == name }.assetView.actionLightButton.performClick()
        idleFor()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun settingsShowTheBuyOrderStateOfTheUserMeta() {
        val user = api.signInApp()
        // Seeds the user meta that the settings page reads: the offline state, with the
        // once-supplied flag on.
        api.state.userMeta.getOrPut(user.id) { LinkedHashMap() }.putAll(mapOf("buy_order_state" to "offline", "offline_buy_orders_once_supplied" to true))

        val screen = open(Entry(type = Entry.Type.BUY_ORDER_SETTINGS.value), BuyOrdersSettingActivity::class.java)

        // Both lines are matched by resource string, one for each seeded value.
        api.awaitText(screen, screen.getString(R.string.buy_order_settings_offline))
        api.awaitText(screen, screen.getString(R.string.buy_order_settings_offline_once_supplied_on))
    }

    /**
     * Stores the order straight in the server map, with an id from newId("B").
     */
    private fun buyOrder(buyer: ServerState.User, goods: ServerState.Goods, price: String, num: Int): ServerState.BuyOrder =
        ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, price, num).also { api.state.buyOrders[it.id] = it }

    /** Opens [entry] as a link does and starts the screen it leads to. */
    private fun <T : android.app.Activity> open(entry: Entry, type: Class<T>): T {
        val host = hostScreen()
        EntryLauncher.launch(host, entry)
        val intent = shadowOf(host).nextStartedActivity
        // Fails if the entry led to a screen other than the one the test expects.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Returns only the rows currently shown, not every adapter item.
     */
    private fun rows(screen: android.app.Activity) =
        shownViews(screen.window.decorView, BuyOrderGoodsItemFullWidthWithHeaderView::class.java)

    private fun names(screen: android.app.Activity) = rows(screen).map { it.assetView.nameView.text.toString() }
}
