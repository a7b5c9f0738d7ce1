package app.pricehistory

import android.view.View
import com.github.mikephil.charting.charts.LineChart
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.PayRoutes
import server.ServerState

/** The goods page's price trend tab charts the goods' deal prices of the last 30 days, oldest first, and of the last 7 once that range is picked. */
@RunWith(RobolectricTestRunner::class)
class PriceHistoryTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun priceTrendChartsTheDealsOfThePickedRange() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val seller = api.state.onSale(goods.id).first().sellerId
        val buyer = api.state.addUser("Buyer", "10000000002")
        sell(api.state.addSellOrder(goods.id, seller, "61.00"), buyer, daysAgo = 40)
        sell(api.state.addSellOrder(goods.id, seller, "75.50"), buyer, daysAgo = 10)
        sell(api.state.addSellOrder(goods.id, seller, "80.25"), buyer, daysAgo = 2)

        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_price_trend))
        val chart = page.findViewById<LineChart>(R.id.chart)
        try {
            api.awaitMain { idleFor(100); chartedPrices(chart).takeIf { it == listOf(75.5, 80.25) } }
        } catch (e: AssertionError) {
            throw AssertionError("charted ${chartedPrices(chart)}; the page shows ${shownTexts(page.window.decorView)}", e)
        }

        idleFor(600)
        page.findViewById<View>(R.id.timeRangePickerView).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        findText(popup.contentView, "7 days")!!.performClick()
        assertEquals(listOf(80.25), api.awaitMain { idleFor(100); chartedPrices(chart).takeIf { it.size == 1 } })
    }

    /** Marks [listing] bought by [buyer] [daysAgo] days ago, as a paid purchase leaves it. */
    private fun sell(listing: ServerState.SellOrder, buyer: ServerState.User, daysAgo: Int) {
        listing.state = PayRoutes.SELL_ORDER_SOLD
        listing.updatedAt = ServerState.now() - daysAgo * 86_400L
        val order = ServerState.Order(api.state.newId("B"), listing.id, listing.goodsId, buyer.id, listing.sellerId, listing.price, ServerState.ORDER_PAID)
        api.state.orders[order.id] = order
    }

    /** The prices of the chart's price line, left to right. */
    private fun chartedPrices(chart: LineChart): List<Double?> = chart.data?.dataSets.orEmpty()
        .flatMap { it.entries }
        .map { it.data as PriceHistoryChartPointInfo }
        .filter { it.source == 0 }
        .map { it.xInfo.price }
}
