/*
 * Checks the store's lease screens against a fake API server. Each test signs in a lessor, turns
 * on the rent switch, seeds server state, opens the store from the launcher and walks its tabs.
 * The rent-out test seeds three delivered leases through lease and reads the rows and the list's
 * header. The shelf test seeds one sell order with rent terms and one without, then reads the
 * cards shown. Signing out after each test keeps one test's session from reaching the next.
 */
package store.shelf.lease

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.syncSwitches
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ServerState

/**
 * The store's lease tab: its shelf lists the items offered for rent; its rent-out orders list the
 * lessor's leases, latest first, headed by their count and the rent they bring in.
 */
@RunWith(RobolectricTestRunner::class)
class RentOutOrdersTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun rentOutOrdersListTheLeasesWithTheirCountAndIncome() {
        val lessor = api.signInApp()
        // The meta is written before the switch is synced, so the sync picks up allow_rent for
        // csgo.
        api.state.userMeta[lessor.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
        val lessee = api.state.addUser("Lessee", "10000000002")
        val (first, second, third) = api.state.goods.values.filter { it.game == "csgo" }.take(3)
        lease(lessor, lessee, first, "1.50", days = 3)
        lease(lessor, lessee, second, "2.00", days = 2)
        // This lease is bought out but still counted: the header covers all three leases, while
        // only the first two rows are checked.
        lease(lessor, lessee, third, "3.00", days = 5).state = ServerState.RENT_BOUGHT_OUT

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_lease))
        api.showTab(main, main.getString(R.string.rent_out_orders_title))

        val rows = try {
            // Polls every 100 ms until at least two full-width goods rows show; on timeout the
            // catch rethrows with the screen's texts, so the failure tells what was shown instead.
            api.awaitMain { idleFor(100); shownViews(main.window.decorView, GoodsItemFullWidthView::class.java).takeIf { it.size >= 2 } }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        assertEquals(listOf(first.name, second.name), rows.take(2).map { it.getNameView().text.toString() })
        // The totals over all three head the same list as the rows.
        val header = shownViews(rowOf(rows.first()).parent as View, TextView::class.java)
        assertEquals(main.getString(R.string.rent_out_header_count, "3"), header.single { it.id == R.id.count }.text.toString())
        // Income is the day price times the days, summed: 1.50×3 + 2.00×2 + 3.00×5 = 4.50 + 4.00 +
        // 15.00 = 23.50. Only the digits and dots of the text are kept and then reformatted, so a
        // currency sign is ignored and "23.5" still compares as 23.50.
        assertEquals("23.50", header.single { it.id == R.id.income }.text.toString().filter { it.isDigit() || it == '.' }.let { "%.2f".format(it.toDouble()) })
    }

    @Test
    fun leaseShelfListsTheItemsOfferedForRent() {
        val lessor = api.signInApp()
        api.state.userMeta[lessor.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
        val (leased, sold) = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        // Only this order carries rent terms, so it is the one card the lease shelf must list; the
        // plain sell order below must stay off it.
        api.state.addSellOrder(leased.id, lessor.id, "90.00").rent = ServerState.RentTerms("1.20", 1, 8, "90.00")
        api.state.addSellOrder(sold.id, lessor.id, "40.00")

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_lease))
        api.showTab(main, main.getString(R.string.shelf_on_sale_title))

        val cards = try {
            api.awaitMain { idleFor(100); shownCards(main.window.decorView).takeIf { it.isNotEmpty() } }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        assertEquals(listOf(leased.name), cards.map { it.nameText.toString() })
    }

    /** A delivered lease of [goods] from [lessor] to [lessee] at [unitPrice] a day for [days] days. */
    private fun lease(lessor: ServerState.User, lessee: ServerState.User, goods: ServerState.Goods, unitPrice: String, days: Int): ServerState.Rent {
        // The order's second id is fresh, with no listing stored under it. The lessee is the
        // buyer, the lessor the seller, and the state is success.
        val order = ServerState.Order(api.state.newId("R"), api.state.newId("S"), goods.id, lessee.id, lessor.id, unitPrice, "success")
        api.state.orders[order.id] = order
        // The rent is stored under the order's id, the same key as the order, which ties the two
        // together.
        return ServerState.Rent(order.id, unitPrice, days, "100.00").also { api.state.rents[order.id] = it }
    }
}
