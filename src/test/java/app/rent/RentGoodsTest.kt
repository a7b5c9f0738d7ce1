/*
 * Drives the goods page's rent tab against the test API server. Each test seeds sell orders with
 * rent terms and sets the user's per-game rent switch before the page opens. signInWithRent writes
 * the switch into the user meta and syncs it into the app, so it runs before any page is opened.
 * The rows and cards helpers keep only views on the shown page. The tests wait on the main looper
 * until the expected count of rows or cards appears.
 */
package app.rent

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.market.lease.view.GoodsLeaseCardView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.showTab
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.tabTitles
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.openGoodsFromMarket
import com.netease.buff.testing.tapClickable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.postAnnouncement

/**
 * The goods page's rent tab, offered where the user may rent in the goods' game, lists the goods'
 * items offered for rent with their days, and a tapped item opens its detail page; without the
 * rent switch the page has no rent tab. The tab's notice closes from its Close picture. Goods whose
 * offers may show as cards, where the launch config lets rent offers show as cards, switch the
 * tab between its list and its grid.
 */
@RunWith(RobolectricTestRunner::class)
class RentGoodsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun rentTabListsTheRentOffersAndOpensOne() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // Takes the goods' first two on-sale orders: the second gets rent terms, and the first
        // only lends its seller to a new order that gets terms of its own.
        val (forSale, forRent) = api.state.onSale(goods.id).let { it[0] to it[1] }
        // The second and third values, 1 and 8, are what the test later expects as the "1-8" days
        // range.
        forRent.rent = ServerState.RentTerms("1.50", 1, 8, "60.00")
        // A new 90.00 order with days 3 to 30; together with the order above, the tab should list
        // exactly two rent offers.
        api.state.addSellOrder(goods.id, forSale.sellerId, "90.00").rent = ServerState.RentTerms("2.00", 3, 30, "70.00")
        signInWithRent(mapOf("csgo" to true))

        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_rent))

        // Waits until exactly two rows show, one for each order with rent terms.
        val rows = api.awaitMain { idleFor(100); rows(page.window.decorView).takeIf { it.size == 2 } }
        val texts = rows.flatMap { shownTexts(it) }
        // Each days range must appear exactly once among all rows' texts; the texts are the
        // failure message, so a failure shows what was on screen.
        listOf("1-8", "3-30").forEach { days -> assertEquals(texts.toString(), 1, texts.count { it == page.getString(R.string.lease_days_range, days) }) }

        // The tap goes to the row's icon container, not to the row view itself.
        rows.first().findViewById<View>(R.id.goodsIconContainer).performClick()
        idleFor()
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun withoutTheRentSwitchThereIsNoRentTab() {
        signInWithRent(mapOf("csgo" to false))
        val page = openGoodsPage(api.state.goods.values.first { it.game == "csgo" }.id)
        val titles = api.tabTitles(page, page.getString(R.string.market_goods_tab_selling))
        // The rent title must be missing from the collected tab titles when the switch is false
        // for the game.
        assertFalse(titles.toString(), page.getString(R.string.market_goods_tab_rent) in titles)
    }

    @Test
    fun rentNoticeClosesFromItsClosePicture() {
        // Posted before sign-in for the rent scene of the game, so the rent tab has a notice to
        // show.
        api.state.postAnnouncement("csgo", "R1", "Rented items return after their days", scene = "rent_order_resident", link = "https://example.com/rent")
        signInWithRent(mapOf("csgo" to true))
        // Fresh goods with a single sell order from a new user; the page is then reached through
        // the market by the goods' name.
        val goods = api.state.addGoods("csgo", "Nova | Predator").also { api.state.addSellOrder(it.id, api.state.addUser("Mira Sells", "10000000057").id, "3.00") }
        val page = api.openGoodsFromMarket(goods.name)
        api.showTab(page, page.getString(R.string.market_goods_tab_rent))
        val close = api.awaitMain {
            idleFor(100)
            // The Close picture is told apart by the drawable resource it was created from, among
            // images that have a size and sit on the shown page.
            shownViews(page.window.decorView, ImageView::class.java).firstOrNull { it.isShownWithSize() && onShownPage(it) && it.drawable?.let { d -> shadowOf(d).createdFromResId } == R.drawable.ic_announcement_close }
        }
        // The notice is taken to be the Close picture's direct parent view.
        val notice = close.parent as View

        tapClickable(close)
        idleFor()
        assertFalse(notice.isShown)
        // Closing the notice must not start any other screen.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun rentTabSwitchesToGridAndBack() {
        // Cards need both this launch config flag and the goods' own card flag set on the next
        // line.
        api.state.launchConfig.rentCardModeEnabled = true
        val goods = api.state.addGoods("csgo", "Nova | Predator").apply { cardMode = true }
        api.state.addSellOrder(goods.id, api.state.addUser("Mira Sells", "10000000057").id, "3.00").rent = ServerState.RentTerms("1.50", 1, 8, "60.00")
        signInWithRent(mapOf("csgo" to true))
        val page = api.openGoodsFromMarket(goods.name)
        api.showTab(page, page.getString(R.string.market_goods_tab_rent))
        // The tab starts as a list: its single row must show before the switch is looked up.
        api.awaitMain { idleFor(100); rows(page.window.decorView).takeIf { it.size == 1 } }
        val switch = api.awaitMain {
            idleFor(100)
            shownViews(page.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.filterBarRightIcon && it.isShownWithSize() && onShownPage(it) }
        }

        idleFor(600)
        tapClickable(switch)
        // After the first tap the one offer shows as a card and no row remains; the second tap
        // below must bring back the single row with no card.
        api.awaitMain { idleFor(100); cards(page.window.decorView).takeIf { it.size == 1 && rows(page.window.decorView).isEmpty() } }
        idleFor(600)
        tapClickable(switch)
        api.awaitMain { idleFor(100); rows(page.window.decorView).takeIf { it.size == 1 && cards(page.window.decorView).isEmpty() } }
    }

    /** Signs a user in whose rent switch has [allowRent] by game, and syncs it into the app. */
    private fun signInWithRent(allowRent: Map<String, Boolean>) {
        val user = api.signInApp()
        // Replaces the user's whole meta map with just the allow_rent entry, keyed by game.
        api.state.userMeta[user.id] = mutableMapOf("allow_rent" to allowRent)
        // Runs after the meta is written, so the value synced into the app is the one just set.
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
    }

    /** The rows of the list on the shown tab. */
    private fun rows(root: View) = shownViews(root, GoodsItemFullWidthView::class.java).filter { onShownPage(it) }

    /** The cards of the grid on the shown tab. */
    private fun cards(root: View) = shownViews(root, GoodsLeaseCardView::class.java).filter { it.isShownWithSize() && onShownPage(it) }
}
