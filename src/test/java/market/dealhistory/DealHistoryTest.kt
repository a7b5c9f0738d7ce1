/*
 * Seeds two sold listings of one csgo goods plus one listing still on sale, then opens the goods
 * page's deal history tab. Rows are compared by price to check latest-first order and the sold
 * state. Tapping the first row must start the goods detail screen. sell mirrors what a paid
 * purchase leaves behind: the listing marked sold at a given time and a paid order for the buyer.
 */
package market.dealhistory

import android.view.View
import com.netease.buff.R
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.PayRoutes
import server.ServerState

/** The goods page's deal history tab lists the goods' sold items, the latest sale first, and opens a tapped one. */
@RunWith(RobolectricTestRunner::class)
class DealHistoryTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun dealsTabListsTheSalesLatestFirstAndOpensOne() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // Needs at least two listings on sale for the goods.
        val (earlier, later) = api.state.onSale(goods.id)
        val buyer = api.state.addUser("Buyer", "10000000002")
        // now - 7200 is two hours ago and now - 60 one minute ago, so later must lead the list.
        sell(earlier, buyer, soldAt = ServerState.now() - 7200)
        sell(later, buyer, soldAt = ServerState.now() - 60)
        // A listing still on sale; the wait for exactly two rows expects it to stay out of the
        // deal history.
        api.state.addSellOrder(goods.id, earlier.sellerId, "1.00")

        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.dealHistory_title))

        val rows = api.awaitMain { idleFor(100); rows(page.window.decorView).takeIf { it.size == 2 } }
        // Keeps digits and dots only, so a currency sign or label around the price doesn't break
        // the comparison with the stored price strings.
        assertEquals(listOf(later.price, earlier.price), rows.map { it.binding.goodsPrice.text.toString().filter { c -> c.isDigit() || c == '.' } })
        rows.forEach { assertTrue(it.stateView.text.toString(), it.stateView.text.startsWith(page.getString(R.string.market_order_sold))) }

        idleFor(600)
        rows.first().performClick()
        idleFor()
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    /** Marks [listing] bought by [buyer] at [soldAt], as a paid purchase leaves it. */
    private fun sell(listing: ServerState.SellOrder, buyer: ServerState.User, soldAt: Long) {
        listing.state = PayRoutes.SELL_ORDER_SOLD
        listing.updatedAt = soldAt
        val order = ServerState.Order(api.state.newId("B"), listing.id, listing.goodsId, buyer.id, listing.sellerId, listing.price, ServerState.ORDER_PAID)
        api.state.orders[order.id] = order
    }

    /** The rows of the list on the shown tab. */
    private fun rows(root: View) = shownViews(root, GoodsItemFullWidthView::class.java).filter { onShownPage(it) }
}
