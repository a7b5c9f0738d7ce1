package com.netease.buff.trending.ui.v2

import android.app.Activity
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.settlePagers
import com.netease.buff.widget.view.TabItemView
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.assertRanking
import com.netease.buff.testing.names
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.recordPrice

/** The market's new trends tab: its first board ("Hot") ranks the goods most ordered over the period first, its "Price" board the biggest rise; a row opens the goods page. */
@RunWith(RobolectricTestRunner::class)
class TrendingV2TabsFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun hotBoardRanksTheGoodsMostOrderedOverThePeriodFirst() {
        val (ak, awp, glock) = listOf("AK-47 | Redline (Field-Tested)", "AWP | Asiimov (Battle-Scarred)", "Glock-18 | Water Elemental (Minimal Wear)")
            .map { name -> api.state.goods.values.first { it.name == name } }
        // In the last 7 days (the default period): 3 orders of the Glock, 2 of the AK, 1 of the AWP;
        // the AWP's older orders fall outside.
        orders(glock, 3, daysAgo = 1)
        orders(ak, 2, daysAgo = 2)
        orders(awp, 1, daysAgo = 3)
        orders(awp, 5, daysAgo = 10)
        api.state.launchConfig.trendsV2ForGuests["csgo"] = true
        val main = api.startMainFromLauncher()

        val hot = tapTabUntil(main, main.getString(R.string.market_nav_name_trend_new)) { rows(main) }
        assertRanking(names(glock, ak, awp), hot)

        rowOf(shownViews(main.window.decorView, TextView::class.java).first { it.id == R.id.nameView && onShownPage(it) && it.text.toString() == ak.name }).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MarketGoodsActivity::class.java.name, started.component!!.className)
        assertEquals(ak.id, CoreSettings.get<MarketGoodsRouter.MarketGoodsActivityArg>(started, MarketGoodsRouter.ARG_KEY)!!.goodsId)
    }

    @Test
    fun priceBoardRanksTheBiggestRiseOverThePeriodFirst() {
        val (ak, awp, glock) = listOf("AK-47 | Redline (Field-Tested)", "AWP | Asiimov (Battle-Scarred)", "Glock-18 | Water Elemental (Minimal Wear)")
            .map { name -> api.state.goods.values.first { it.name == name } }
        // Lowest prices now: 78.80, 336.00, 28.16; a week ago: +31 %, +12 %, -6 %.
        listOf(ak to "60.00", awp to "300.00", glock to "30.00").forEach { (item, price) -> api.state.recordPrice(item, 7 * DAY + 60, price) }
        api.state.launchConfig.trendsV2ForGuests["csgo"] = true
        val main = api.startMainFromLauncher()
        val priceTab = main.getString(R.string.trending_board_price)
        tapTabUntil(main, main.getString(R.string.market_nav_name_trend_new)) {
            shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.textView.text.toString() == priceTab }
        }

        // The price board's first page ranks the rises.
        assertRanking(names(ak, awp, glock), tapTabUntil(main, priceTab) { rows(main) })
    }

    /** Records [count] orders of [goods] sold [daysAgo] days ago. */
    private fun orders(goods: ServerState.Goods, count: Int, daysAgo: Int) = repeat(count) {
        val state = api.state
        val seller = state.users.values.first()
        val sold = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "10.00", state.newId("A"), state = "sold")
        state.sellOrders[sold.id] = sold
        val order = ServerState.Order(state.newId("B"), sold.id, goods.id, seller.id, seller.id, sold.price, ServerState.ORDER_PAID,
            createdAt = ServerState.now() - daysAgo * DAY)
        state.orders[order.id] = order
    }

    /** The goods names of the shown board's rows, when there are some; else null. */
    private fun rows(page: Activity): List<String>? {
        idleFor(100)
        return shownViews(page.window.decorView, TextView::class.java).filter { it.id == R.id.nameView && onShownPage(it) }
            .map { it.text.toString() }.takeIf { it.isNotEmpty() }
    }

    private companion object {
        const val DAY = 24 * 3600L
    }

    /** Taps the tab [title] on the shown page (the tabs may be built again meanwhile, so until [shows] gives non-null). */
    private fun <T : Any> tapTabUntil(main: Activity, title: String, shows: () -> T?): T = api.awaitMain {
        shownViews(main.window.decorView, TabItemView::class.java).firstOrNull { it.textView.text.toString() == title && onShownPage(it) }?.performClick()
        settlePagers(main.window.decorView)
        shows()
    }
}
