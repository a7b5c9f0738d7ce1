/*
 * Drives the sales history screen and the store tab's settling page under Robolectric, against a
 * test API server whose state (api.state) each test seeds with users, goods, sell orders and
 * orders before any screen opens. The listing test launches the history from a settings screen and
 * waits on the main looper until both sale rows render. It then clicks the newest row and checks
 * the intent that opens the order detail. The package test and the single-item test share
 * openSettlingSale, so their orders must exist before they call it. tearDown signs out after every
 * test.
 */
package com.netease.buff.market.activity.sellHistory

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import com.netease.buff.order.history.ui.OrderHistoryDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.tapTabUntil
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.netease.buff.testing.awaitText
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ListingRoutes
import server.ServerState
import server.addSteamAsset
import server.inventory
import java.time.Duration

/**
 * The sales history lists what the user sold, newest first; tapping a sale opens its order detail as a sale. The row of
 * a package sold (on the store tab's settling page) shows the package's name and its items, the row of one item its wear
 * and its tags.
 */
@RunWith(RobolectricTestRunner::class)
class SellHistoryActivityTest {

    /**
     * Tests wait through api.awaitMain, which is given blocks that yield null (often via takeIf)
     * until the wanted state shows, and hands back their first non-null result.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun salesAreListedAndOpenTheirOrder() {
        val user = api.signInApp()
        // The buyer is a different seeded user, found by nickname, so orders can run in both
        // directions between the two.
        val buyer = api.state.users.values.first { it.nickname == "Seller" }
        // Destructures the first two csgo goods; with fewer than two, component2 throws.
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        // The older sale is 3600 s old and the latest 60 s old, so a newest-first list puts awp
        // before ak.
        sell(ak, seller = user.id, buyer = buyer.id, createdAt = ServerState.now() - 3600)
        val latest = sell(awp, seller = user.id, buyer = buyer.id, createdAt = ServerState.now() - 60)
        // A purchase of the user is not a sale.
        sell(ak, seller = buyer.id, buyer = user.id, createdAt = ServerState.now())

        // The settings screen serves only as a host Activity: launch starts an intent from it, and
        // shadowOf(host).nextStartedActivity hands that intent to a fresh SellHistoryActivity.
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        SellHistoryActivity.launch(host)
        val page = Robolectric.buildActivity(SellHistoryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The block yields null for any count but two, so a listed purchase (three rows) keeps the
        // wait going instead of passing.
        val names = api.awaitMain {
            // Idles the main looper 100 ms on each poll so the list's response and layout can
            // land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            views(page.window.decorView, R.id.goodsName).takeIf { it.size == 2 }
        }
        assertEquals(listOf(awp.name, ak.name), names.map { (it as TextView).text.toString() })

        // The row of the latest sale opens that order's detail.
        generateSequence(names[0]) { it.parent as? View }.first { it is GoodsItemFullWidthWithHeaderView }.performClick()
        // Runs the click's posted work so the detail start is recorded on the page's shadow.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = shadowOf(page).nextStartedActivity
        assertEquals(OrderHistoryDetailActivity::class.java.name, detail.component?.className)
        // The navigator's arguments travel as one Serializable extra under the "_arg" key.
        val args = detail.getSerializableExtra("_arg") as OrderDetailNavigator.Args
        // Compared as a pair so a failure shows both the id and the mode.
        assertEquals(latest.id to OrderDetailNavigator.Mode.SELL, args.id to args.mode)
        // The detail finds the sale among the user's sales.
        api.awaitText(Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, detail).setup().get(), awp.name)
    }

    @Test
    fun aPackageSoldShowsItsNameAndItems() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.users.values.first { it.nickname == "Seller" }
        val (ak, awp) = state.goods.values.filter { it.game == "csgo" }.take(2)
        val items = listOf(ak, awp).map { state.addSteamAsset(seller, it) }
        // A package sale is built by hand: a sold SellOrder in package mode whose asset is the
        // first item, its asset ids registered in ListingRoutes.packages, and a successful Order
        // pointing at the listing.
        val listing = ServerState.SellOrder(state.newId("S"), ak.id, seller.id, "80.00", items.first().assetId, state = "sold",
            mode = ListingRoutes.MODE_PACKAGE).also { state.sellOrders[it.id] = it }
        ListingRoutes.packages(state)[listing.id] = items.map { it.assetId }
        ServerState.Order(state.newId("O"), listing.id, ak.id, buyer.id, seller.id, listing.price, "success").also { state.orders[it.id] = it }

        val row = openSettlingSale(seller)
        // The name is the listing's goods name, a multiplication sign and the item count: two
        // items give "<ak name> ×2".
        assertEquals("${ak.name} \u00D72", row.findViewById<TextView>(R.id.goodsName).text.toString())
        val description = row.findViewById<TextView>(R.id.goodsDescription)
        assertTrue(description.isShownWithSize())
        // The description joins the package items' goods names with ", " in the order the assets
        // were added.
        assertEquals("${ak.name}, ${awp.name}", description.text.toString())
    }

    @Test
    fun aSaleOfOneItemShowsItsWearAndTags() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.users.values.first { it.nickname == "Seller" }
        val goods = state.goods.values.first { it.game == "csgo" }
        // Tags are seeded by internal keys; the expected text shows them as Field-Tested and
        // StatTrak™.
        state.inventory.goodsTags[goods.id] = mapOf("exterior" to "wearcategory2", "quality" to "strange")
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "50.00", state.newId("A"), state = "sold", paintWear = "0.21")
            .also { state.sellOrders[it.id] = it }
        ServerState.Order(state.newId("O"), listing.id, goods.id, buyer.id, seller.id, listing.price, "success").also { state.orders[it.id] = it }

        // The row reads the item's wear, then its tags by the names shown to users.
        val description = openSettlingSale(seller).findViewById<TextView>(R.id.goodsDescription)
        assertTrue(description.isShownWithSize())
        // Expected text: the wear prefix string, 0.21, two spaces, then the tag names separated by
        // one space.
        assertEquals("${description.context.getString(R.string.asset_wear_prefix)}0.21  Field-Tested StatTrak\u2122", description.text.toString())
    }

    /**
     * Opens the store tab's Settling page (shown where [seller]'s sales are confirmed before they settle) from the
     * launcher and returns its first sale's row.
     */
    private fun openSettlingSale(seller: ServerState.User): View {
        // Grants the seller the bill-confirm permission for csgo and syncs that switch into the
        // app before the main screen starts.
        api.state.userMeta[seller.id] = mutableMapOf("allow_bill_order_confirm" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_BILL_ORDER_CONFIRM)
        val main = api.startMainFromLauncher()
        // Index 3 of the bottom navigation is taken as the store tab; a reordered menu would open
        // another tab.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Taps the tab titled with the settling string until a row that onShownPage accepts
        // appears, and returns the first such row.
        return api.tapTabUntil(main, main.getString(R.string.store_title_settling)) {
            shownViews(main.window.decorView, GoodsItemFullWidthWithHeaderView::class.java).firstOrNull { onShownPage(it) }
        }
    }

    /**
     * Stores a paid order straight in server state with fresh ids and a fixed price of 50.00;
     * createdAt sets its place in the newest-first list.
     */
    private fun sell(goods: ServerState.Goods, seller: String, buyer: String, createdAt: Long): ServerState.Order {
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer, seller, "50.00", ServerState.ORDER_PAID, createdAt)
        api.state.orders[order.id] = order
        return order
    }

    /** The views with [id] under [root], in layout order. */
    private fun views(root: View, id: Int): List<View> =
        listOfNotNull(root.takeIf { it.id == id }) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), id) } } ?: emptyList())
}
