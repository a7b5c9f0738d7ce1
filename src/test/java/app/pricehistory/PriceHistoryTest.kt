/*
 * Seeds sold listings of chosen ages into the fake server, opens a goods page's price trend tab
 * and reads the plotted values straight from the LineChart's data. chartedPrices keeps only
 * entries whose source is 0 and maps them to prices in entry order, so a test can compare whole
 * lists. Loading is asynchronous, so every check first waits with awaitMain until the chart holds
 * the expected values. Only after that wait is the range picker, the Steam switch or a touch used.
 * sell turns a listing into a deal by marking it sold, backdating it and adding a paid order.
 */
package app.pricehistory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.openGoodsFromMarket
import com.netease.buff.testing.openGoodsPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import app.like.CurrencyFormatter
import server.CurrencyRoutes
import server.PayRoutes
import java.math.BigDecimal
import java.math.RoundingMode
import server.ServerState

/**
 * The goods page's price trend tab charts the goods' deal prices of the last 30 days, oldest
 * first, and of the last 7 once that range is picked; its Steam tab charts the Steam price; a
 * touch on the chart shows the point's price in the value box.
 */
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
        // The new listings reuse the seller of a listing already on sale, so they belong to an
        // existing user.
        val seller = api.state.onSale(goods.id).first().sellerId
        val buyer = api.state.addUser("Buyer", "10000000002")
        // Deal ages decide the ranges: 40 days is outside both, 10 only inside 30, and 2 inside
        // both. So the 30-day chart expects 75.5 then 80.25, and the 7-day chart only 80.25.
        sell(api.state.addSellOrder(goods.id, seller, "61.00"), buyer, daysAgo = 40)
        sell(api.state.addSellOrder(goods.id, seller, "75.50"), buyer, daysAgo = 10)
        sell(api.state.addSellOrder(goods.id, seller, "80.25"), buyer, daysAgo = 2)

        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_price_trend))
        val chart = page.findViewById<LineChart>(R.id.chart)
        try {
            // On a timeout the catch rethrows with the charted prices and the page's texts,
            // keeping the original error as its cause.
            api.awaitMain { idleFor(100); chartedPrices(chart).takeIf { it == listOf(75.5, 80.25) } }
        } catch (e: AssertionError) {
            throw AssertionError("charted ${chartedPrices(chart)}; the page shows ${shownTexts(page.window.decorView)}", e)
        }

        // The pause keeps this tap more than half a second after the last one, since closer taps
        // are dropped.
        idleFor(600)
        page.findViewById<View>(R.id.timeRangePickerView).performClick()
        // The range choices show in a popup window, which is found through the application's
        // shadow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        findText(popup.contentView, "7 days")!!.performClick()
        // Waiting for a size of one means the chart has reloaded for the new range.
        assertEquals(listOf(80.25), api.awaitMain { idleFor(100); chartedPrices(chart).takeIf { it.size == 1 } })
    }

    @Test
    fun manyDealsAreChartedInTimeBucketsAcrossAGap() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val seller = api.state.onSale(goods.id).first().sellerId
        val buyer = api.state.addUser("Buyer", "10000000002")
        // 650 deals, more than the chart plots one by one: 330 at 50.00 twenty days ago and 320 at
        // 60.00 two days ago, a second apart.
        repeat(330) { i -> api.state.addSellOrder(goods.id, seller, "50.00").also { sell(it, buyer, daysAgo = 20); it.updatedAt += i } }
        // The offset is added after sell sets updatedAt, spacing the deals one second apart; in
        // the other order sell would overwrite it. The 330 and 320 deals make the 650.
        repeat(320) { i -> api.state.addSellOrder(goods.id, seller, "60.00").also { sell(it, buyer, daysAgo = 2); it.updatedAt += i } }

        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_price_trend))
        val chart = page.findViewById<LineChart>(R.id.chart)
        val prices = api.awaitMain { idleFor(100); chartedPrices(chart).takeIf { it.isNotEmpty() } }
        // Each burst of deals falls in one or two time buckets, so a few averaged points are charted.
        assertTrue("charted ${prices.size} points: ${prices.take(8)}", prices.size <= 3 && prices.distinct() == listOf(50.0, 60.0))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun priceTrendShowsTheChartWithPointsAndTheEmptyTextWithout() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val seller = api.state.onSale(goods.id).first().sellerId
        // One deal ten days old: it is shown in the 30-day range and missing from the 7-day range
        // tested below.
        sell(api.state.addSellOrder(goods.id, seller, "75.50"), api.state.addUser("Buyer", "10000000002"), daysAgo = 10)
        val page = api.openGoodsFromMarket(goods.name)
        api.showTab(page, page.getString(R.string.market_goods_tab_price_trend))
        val chart = page.findViewById<LineChart>(R.id.chart)
        // The empty text is a sibling of the chart inside the same parent.
        val empty = (chart.parent as View).findViewById<TextView>(R.id.emptyView)
        try {
            // isShownWithSize also requires a laid-out size, so a chart that is shown but has zero
            // size does not pass.
            api.awaitMain { idleFor(100); chart.takeIf { it.isShownWithSize() && chartedPrices(it) == listOf(75.5) } }
        } catch (e: AssertionError) {
            throw AssertionError("charted ${chartedPrices(chart)}; the page shows ${shownTexts(page.window.decorView)}", e)
        }
        assertFalse(empty.isShown)

        // No deal within 7 days: the empty text instead of the chart.
        idleFor(600)
        page.findViewById<View>(R.id.timeRangePickerView).performClick()
        findText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "7 days")!!.performClick()
        api.awaitMain { idleFor(100); empty.takeIf { it.isShownWithSize() } }
        assertEquals(page.getString(R.string.empty_text), empty.text.toString())
        assertFalse(chart.isShown)
    }

    @Test
    fun touchingTheChartWritesThePointsPriceIntoTheValueBox() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val seller = api.state.onSale(goods.id).first().sellerId
        sell(api.state.addSellOrder(goods.id, seller, "80.25"), api.state.addUser("Buyer", "10000000002"), daysAgo = 2)
        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_price_trend))
        val chart = page.findViewById<LineChart>(R.id.chart)
        // A nonzero width is needed too: the touch point is the chart's centre, and the bitmap
        // below is made at the chart's size, which cannot be zero.
        api.awaitMain { idleFor(100); chartedPrices(chart).takeIf { it == listOf(80.25) && chart.width > 0 } }

        val now = SystemClock.uptimeMillis()
        // Only a down event is sent; with a single point charted, the point touched is that deal.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.width / 2f, chart.height / 2f, 0))
        // The chart is drawn once onto an offscreen bitmap before the value box is read.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))

        val box = page.findViewById<TextView>(R.id.chartMarker)
        assertTrue(box.text.toString(), box.isShown && "80.25" in box.text.toString())
    }

    @Test
    fun theSteamTabChartsTheGoodsSteamPrice() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val page = openGoodsPage(goods.id)
        api.showTab(page, page.getString(R.string.market_goods_tab_price_trend))
        val chart = page.findViewById<LineChart>(R.id.chart)
        val steam = api.awaitMain { idleFor(100); page.findViewById<View>(R.id.steamPriceHistory).takeIf { it.isShown } }

        idleFor(600)
        steam.performClick()
        // Steam's price comes in USD and shows in the user's currency.
        val usd = BigDecimal(goods.steamPrice).multiply(BigDecimal.valueOf(CurrencyRoutes.rateBaseCny("USD"))).setScale(2, RoundingMode.HALF_UP).toDouble()
        val shown = api.awaitMain { idleFor(100); chartedPrices(chart).singleOrNull() }
        // A cent of tolerance absorbs rounding in the shown value.
        assertEquals(usd * CurrencyFormatter.currencyInfo.steamRate, shown!!, 0.01)
    }

    /** Marks [listing] bought by [buyer] [daysAgo] days ago, as a paid purchase leaves it. */
    private fun sell(listing: ServerState.SellOrder, buyer: ServerState.User, daysAgo: Int) {
        listing.state = PayRoutes.SELL_ORDER_SOLD
        // The backdating is in seconds: daysAgo = 10 puts updatedAt 864,000 earlier than
        // ServerState.now().
        listing.updatedAt = ServerState.now() - daysAgo * 86_400L
        // Adds the paid order that goes with the sold listing, under a fresh id.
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
