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

/** The store's lease tab lists the lessor's items out on lease, not those bought out, with the count and the rent they bring in. */
@RunWith(RobolectricTestRunner::class)
class RentOutOrdersTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun rentOutOrdersListTheLeasesStillOutWithTheirIncome() {
        val lessor = api.signInApp()
        api.state.userMeta[lessor.id] = mutableMapOf("allow_rent" to mapOf("csgo" to true))
        api.syncSwitches(SwitchSettings.Key.ALLOW_RENT)
        val lessee = api.state.addUser("Lessee", "10000000002")
        val (first, second, third) = api.state.goods.values.filter { it.game == "csgo" }.take(3)
        lease(lessor, lessee, first, "1.50", days = 3)
        lease(lessor, lessee, second, "2.00", days = 2)
        lease(lessor, lessee, third, "3.00", days = 5).state = ServerState.RENT_BOUGHT_OUT

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_lease))
        api.showTab(main, main.getString(R.string.rent_out_orders_title))

        val rows = try {
            api.awaitMain { idleFor(100); shownViews(main.window.decorView, GoodsItemFullWidthView::class.java).takeIf { it.size == 2 } }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        assertEquals(setOf(first.name, second.name), rows.map { it.getNameView().text.toString() }.toSet())
        // The totals head the same list as the rows.
        val header = shownViews(rowOf(rows.first()).parent as View, TextView::class.java)
        assertEquals(main.getString(R.string.rent_out_header_count, "2"), header.single { it.id == R.id.count }.text.toString())
        assertEquals("8.50", header.single { it.id == R.id.income }.text.toString().filter { it.isDigit() || it == '.' }.let { "%.2f".format(it.toDouble()) })
    }

    /** A delivered lease of [goods] from [lessor] to [lessee] at [unitPrice] a day for [days] days. */
    private fun lease(lessor: ServerState.User, lessee: ServerState.User, goods: ServerState.Goods, unitPrice: String, days: Int): ServerState.Rent {
        val order = ServerState.Order(api.state.newId("R"), api.state.newId("S"), goods.id, lessee.id, lessor.id, unitPrice, "success")
        api.state.orders[order.id] = order
        return ServerState.Rent(order.id, unitPrice, days, "100.00").also { api.state.rents[order.id] = it }
    }
}
