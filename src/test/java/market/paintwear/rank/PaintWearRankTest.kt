/*
 * Covers the wear rank tab on the goods page. It checks that listings are ranked by wear, that the
 * empty text shows when the only worn item sells, and that a dota2 goods has no such tab. Rows are
 * found as rankText views with text on the shown page. Each is taken to its parent row and sorted
 * by its on-screen y position, so the checked order is the order a user sees.
 */
package market.paintwear.rank

import android.view.View
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.openGoodsFromMarket
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.tabTitles
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.PayRoutes

/**
 * The goods page of a goods whose items on sale have a wear shows the wear rank tab, which ranks
 * those items from the lowest wear up and opens a tapped one; a goods without wear has no such tab.
 */
@RunWith(RobolectricTestRunner::class)
class PaintWearRankTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun wearRankTabRanksTheItemsByWear() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val orders = api.state.onSale(goods.id)
        // Wears 0.35, 0.07 and 0.15 are set out of order; the expected ranking is 0.07, 0.15,
        // 0.35.
        orders[0].paintWear = "0.35"
        orders[1].paintWear = "0.07"
        api.state.addSellOrder(goods.id, orders[0].sellerId, "99.00").paintWear = "0.15"
        // This listing gets no wear here, and the wait for three rows expects it to be left out of
        // the ranking.
        api.state.addSellOrder(goods.id, orders[0].sellerId, "99.50")

        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_wear_rank))

        val rows = api.awaitMain { idleFor(100); rankRows(page.window.decorView).takeIf { it.size == 3 } }
        assertEquals(listOf("1", "2", "3"), rows.map { it.findViewById<TextView>(R.id.rankText).text.toString() })
        // takeLast(4) keeps only the wear figure, e.g. 0.07 from the end of a longer label.
        assertEquals(listOf("0.07", "0.15", "0.35"), rows.map { it.findViewById<TextView>(R.id.paintWearText).text.toString().takeLast(4) })

        rows.first().performClick()
        idleFor()
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun wearRankTabWithNoItemLeftShowsTheEmptyText() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = api.state.onSale(goods.id).first().apply { paintWear = "0.07" }
        val page = api.openGoodsFromMarket(goods.name)
        val title = page.getString(R.string.market_goods_tab_wear_rank)
        // Waits until the wear rank tab is listed while the item still has its wear, before it is
        // sold.
        api.tabTitles(page, title)
        // The one item with a wear sells while the page is open.
        order.state = PayRoutes.SELL_ORDER_SOLD

        // The tab is opened only after the sale, so its list finds no worn item on sale.
        api.showTab(page, title)
        assertTrue(api.awaitText(page, page.getString(R.string.market__market_goods_wear_rank_empty_text)).isShownWithSize())
    }

    @Test
    fun goodsWithoutWearHasNoWearRankTab() {
        val page = openGoodsPage(api.state.goods.values.first { it.game == "dota2" }.id)
        // Waits on the selling tab's title, so the titles are read once the tabs exist.
        val titles = api.tabTitles(page, page.getString(R.string.market_goods_tab_selling))
        assertFalse(titles.toString(), page.getString(R.string.market_goods_tab_wear_rank) in titles)
    }

    /** The ranked rows on the shown tab, top down: the rows that show a rank. */
    private fun rankRows(root: View): List<View> = shownViews(root, TextView::class.java)
        .filter { it.id == R.id.rankText && it.text.isNotEmpty() && onShownPage(it) }
        .map { it.parent as View }
        .sortedBy { IntArray(2).also { xy -> it.getLocationOnScreen(xy) }[1] }
}
