/*
 * Drives the app under Robolectric against the in-process API server held by ApiServerRule. Each
 * test seeds the server state with another user's buy order, a seller with a bound Steam account
 * and one matching inventory asset. It then opens the goods page, taps Supply on the buy-order
 * row, and checks both the screens and the server state. The helpers need an order:
 * signInWithSteam runs before the page opens so the Steam accounts are already loaded, and
 * shownRow runs before the tap so the row exists. The second test cancels the order after the row
 * is shown, so the server refuses the tap.
 */
package com.netease.buff.buyOrder.ui.supply

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.market.steam.SteamAccountStore
import app.market.steam.SteamMarket
import com.netease.buff.R
import com.netease.buff.buyOrder.view.GoodsItemFullWidthBuyingCompactView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * Supplying a buy order from the goods page's buy-orders tab: a seller's fitting Steam inventory
 * item goes to another user's buy order as a bill order on the server; a buy order closed in the
 * meantime is refused with the server's message and no supply page opens.
 */
@RunWith(RobolectricTestRunner::class)
class MarketGoodsSupplyTest {

    /**
     * The rule holds the fake server and its state. The tests pass api.awaitMain blocks that
     * return null until ready (takeIf, singleOrNull, firstOrNull) and use its result as non-null.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signs the app out after each test so a session does not carry into the next one.
     */
    @After
    fun tearDown() = signOutApp()

    /**
     * A getter, so the goods is looked up anew on each use; first throws if the seeded state has
     * no csgo goods.
     */
    private val goods get() = api.state.goods.values.first { it.game == "csgo" }

    @Test
    fun aSellerSuppliesABuyOrderFromTheSteamInventory() {
        val buyer = api.state.addUser("Buyer", "10000000077")
        // With num = 2, one supplied asset should leave doneNum at 1, which the end of the test
        // checks on this same object.
        val order = buyOrder(buyer, num = 2)
        val seller = signInWithSteam()
        // The asset is the seller's and of the buy order's goods, so it is the one card the supply
        // page offers. It is stored under its own assetId so the bill's sell order can be matched
        // to it.
        val asset = ServerState.SteamAsset(api.state.newId("A"), seller.id, goods.id).also { api.state.steamInventory[it.assetId] = it }

        val page = openGoodsPage(goods.id)
        tapSupply(page)
        // The tap starts the supply page from the goods page; nextStartedActivity stays null until
        // then, so the block idles 50 ms per pass until the intent shows up.
        val intent = api.awaitMain { idleFor(50); shadowOf(page).nextStartedActivity }
        assertEquals(MarketGoodsSupplyActivity::class.java.name, intent.component?.className)
        // Robolectric does not launch the started activity itself, so the supply page is built
        // from the captured intent.
        val supply = Robolectric.buildActivity(MarketGoodsSupplyActivity::class.java, intent).setup().get()

        // singleOrNull waits for exactly one card; with two or more cards the block keeps
        // returning null.
        val card = api.awaitMain { idleFor(50); shownCards(supply.window.decorView).singleOrNull() }
        // Waits past the half-second tap guard noted on tapSupply before selecting the card.
        idleFor(600)
        card.iconView.performClick()
        supply.findViewById<View>(R.id.submit).performClick()
        // The dialog is recognized by its message equal to manual_title. If it never shows, the
        // AssertionError from awaitMain is rethrown with the card's checked state, the latest
        // toast, the latest dialog and the server's order count, to show where the flow stopped.
        val done = try {
            api.awaitMain {
                idleFor(50)
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
                    it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == supply.getString(R.string.manual_title)
                }
            }
        } catch (e: AssertionError) {
            throw AssertionError("no supply dialog; checked=${card.checked} toast=${ShadowToast.getTextOfLatestToast()} " +
                "dialog=${ShadowDialog.getLatestDialog()} orders=${api.state.orders.size}", e)
        }
        // Confirming the dialog sends the supply; idleFor() then lets the resulting work run
        // before the server state is read.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor()

        // single fails if the buyer got no bill order or more than one.
        val bill = api.state.orders.values.single { it.buyerId == buyer.id }
        assertEquals(seller.id, bill.sellerId)
        assertEquals(order.price, bill.price)
        // The bill's sell order must hold the seeded asset, which ties the bill back to the
        // inventory item.
        assertEquals(asset.assetId, api.state.sellOrders.getValue(bill.sellOrderId).assetId)
        assertEquals(1, order.doneNum)
        assertTrue(supply.isFinishing)
    }

    @Test
    fun aBuyOrderClosedMeanwhileIsRefusedWithTheServersMessage() {
        val order = buyOrder(api.state.addUser("Buyer", "10000000077"), num = 1)
        val seller = signInWithSteam()
        ServerState.SteamAsset(api.state.newId("A"), seller.id, goods.id).also { api.state.steamInventory[it.assetId] = it }
        val page = openGoodsPage(goods.id)
        // The row is captured while the order is still open, so the page shows it as suppliable
        // and the tap reaches the server, which then sees the cancelled state.
        val row = shownRow(page)
        order.state = BuyOrderRoutes.BUY_ORDER_CANCELED

        tapSupply(page, row)

        // The toast carries the server's refusal text.
        assertEquals("The buy order is no longer open", api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast() })
        // Idles a second so that any late navigation would already have happened before checking
        // that none started and that no order names the seller.
        idleFor(1000)
        assertNull(shadowOf(page).nextStartedActivity)
        assertTrue(api.state.orders.values.none { it.sellerId == seller.id })
    }

    /**
     * Creates a buy order at 70.00 on the csgo goods and registers it in buyOrders under its new
     * id; the supply test compares the bill's price to this value.
     */
    private fun buyOrder(buyer: ServerState.User, num: Int): ServerState.BuyOrder =
        ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, "70.00", num).also { api.state.buyOrders[it.id] = it }

    /** A seller signed in with a bound Steam account, which the app has fetched. */
    private fun signInWithSteam(): ServerState.User {
        // The steamId is set on the server's user after sign-in, so the app learns of the account
        // only when it fetches it below.
        val seller = api.signInApp("Supplier", "10000000078")
        seller.steamId = "76561198000000078"
        val host = hostScreen()
        // waited counts loop passes. SteamMarket.refresh runs on passes 0, 20, 40 and so on, while
        // passes 1 to 19 only check whether SteamAccountStore.accounts is non-empty.
        var waited = 0
        api.awaitMain {
            if (waited++ % 20 == 0) SteamMarket.refresh(host)
            SteamAccountStore.accounts.takeIf { it.isNotEmpty() }
        }
        return seller
    }

    /** The one buy-order row of the goods page's buy-orders tab. */
    private fun shownRow(page: Activity): GoodsItemFullWidthBuyingCompactView {
        // Switches the goods page to its buy-orders tab by the tab's label.
        api.showTab(page, page.getString(R.string.market_goods_tab_buying))
        return api.awaitMain {
            idleFor(50)
            // onShownPage keeps only rows on the visible page; singleOrNull gives null until
            // exactly one such row exists.
            shownViews(page.window.decorView, GoodsItemFullWidthBuyingCompactView::class.java).singleOrNull { onShownPage(it) }
        }
    }

    /** Taps Supply on [row] (taps closer than half a second to the last are dropped). */
    private fun tapSupply(page: Activity, row: GoodsItemFullWidthBuyingCompactView = shownRow(page)) {
        // Waits 600 ms so this tap comes more than half a second after any earlier one and is not
        // dropped.
        idleFor(600)
        row.binding.primaryThemeButton.performClick()
    }
}
