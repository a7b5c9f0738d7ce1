/*
 * Checks filtering on the goods page against the test server. Each test opens a goods page, waits
 * for the cheapest on-sale price to show, then opens the filter page from the side filter button
 * and drives it by taps. Committing a chosen pay method must close the filter page and drop the
 * cheapest price from the page. In the reset test, a second filter page's reset must bring that
 * price back. The tests rely on seeded data in which the cheapest sell order does not take the
 * chosen pay method. After each test, FilterHelper's cached config is cleared.
 */
package com.netease.buff.market.filters.ui

import android.app.Activity
import android.view.View
import com.netease.buff.R
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.shownTexts
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** The goods page's filter bar opens the filter page with the app's filter config; a pay method chosen there and applied filters the goods' sell orders, and reset lifts it. */
@RunWith(RobolectricTestRunner::class)
class FilterActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun forgetConfig() = FilterHelper.clearConfigCache()

    @Test
    fun aPayMethodChosenOnTheFilterPageFiltersTheSellOrders() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // Normalized with no trailing zeros so a substring match can find it: 12.50 becomes 12.5
        // and 100.00 becomes 100.
        val cheapest = api.state.onSale(goods.id).minOf { BigDecimal(it.price) }.stripTrailingZeros().toPlainString()
        val page = openGoodsPage(goods.id)
        api.awaitMain { idleFor(100); shownPrice(page, cheapest) }

        val filters = openFilterPage(page)
        tap(api.awaitText(filters, "Pay method"))
        tap(api.awaitText(filters, "Alipay"))
        // Lets the choice reach the tab titles before they are read.
        idleFor(100)
        // The tab names the choice before it is applied.
        val tabs = shownTexts(filters.findViewById(R.id.filterTabs))
        assertTrue(tabs.toString(), "Pay method:Alipay" in tabs)
        filters.findViewById<View>(R.id.searchFilterCommit).performClick()

        // Waits first for the filter page to finish, then for the cheapest price to leave the
        // page.
        api.awaitMain { idleFor(100); filters.isFinishing.takeIf { it } }
        api.awaitMain { idleFor(100); (shownPrice(page, cheapest) == null).takeIf { it } }
        assertNull(shownPrice(page, cheapest))
    }

    @Test
    fun resetOnTheFilterPageBringsBackAllSellOrders() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val cheapest = api.state.onSale(goods.id).minOf { BigDecimal(it.price) }.stripTrailingZeros().toPlainString()
        val page = openGoodsPage(goods.id)
        api.awaitMain { idleFor(100); shownPrice(page, cheapest) }
        val chosen = openFilterPage(page)
        tap(api.awaitText(chosen, "Pay method"))
        tap(api.awaitText(chosen, "Alipay"))
        chosen.findViewById<View>(R.id.searchFilterCommit).performClick()
        api.awaitMain { idleFor(100); (shownPrice(page, cheapest) == null).takeIf { it } }
        // Lets the page settle before a second filter page opens over the filtered list.
        idleFor(600)

        val filters = openFilterPage(page)
        // Reset is clicked on a fresh filter page with no commit click; the wait below expects the
        // cheapest price back.
        filters.findViewById<View>(R.id.searchFilterReset).performClick()

        api.awaitMain { idleFor(100); shownPrice(page, cheapest) }
    }

    /**
     * Starts the goods page through its router from a host screen and builds the Activity from the
     * recorded intent.
     */
    private fun openGoodsPage(goodsId: String): MarketGoodsActivity {
        val host = hostScreen()
        MarketGoodsRouter.launchActivity(host, goodsId, gameId = null, initGoodsInfo = null)
        return Robolectric.buildActivity(MarketGoodsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Taps the filter bar's side filter and starts the filter page it opens. */
    private fun openFilterPage(page: Activity): FilterActivity {
        // Polls until the side filter is in the view tree and shown.
        val sideFilter = api.awaitMain { idleFor(100); page.findViewById<View>(R.id.filterBarSideFilter)?.takeIf { it.isShown } }
        sideFilter.performClick()
        val intent = api.awaitMain { idleFor(50); shadowOf(page).nextStartedActivity }
        // The half-second idle gives the filter page time to load before any tap.
        return Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get().also { idleFor(500) }
    }

    /** Taps [view] as a finger does, once it shows with a size: the nearest view that takes clicks, itself or an ancestor. */
    private fun tap(view: View) {
        // Fails early, naming the view's text, when the view has no size to tap.
        check(view.isShownWithSize()) { "${(view as? android.widget.TextView)?.text} shows with no size" }
        var target = view
        // Walks up the parents until one has a click listener.
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
    }

    /**
     * Yields the first shown text that contains the price, or null; a substring match means "12.5"
     * also matches "112.50".
     */
    private fun shownPrice(page: Activity, price: String): String? =
        shownTexts(page.window.decorView).firstOrNull { price in it }
}
