/*
 * Checks that a start date picked on the sales history's filter page narrows the list. Three paid
 * sales are seeded 300 days, 100 days and one minute old, and the test waits for all three rows.
 * It then opens the filter page from the search bar, taps the start time, sets the date picker 200
 * days back and confirms by clicking the picker's title. The filter page must show the picked
 * date, and after commit only the two sales inside the range stay, newest first. tearDown signs
 * out and clears FilterHelper's cache.
 */
package com.netease.buff.market.filters.ui.time

import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.market.activity.sellHistory.SellHistoryActivity
import com.netease.buff.market.filters.ui.FilterActivity
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.time.LocalDate

/** A start date picked through the date picker of the sales history's filter page reaches the filter: only sales since that day stay listed. */
@RunWith(RobolectricTestRunner::class)
class TimePickerActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        signOutApp()
        FilterHelper.clearConfigCache()
    }

    @Test
    fun aStartDatePickedOnTheFilterPageNarrowsTheSales() {
        val user = api.signInApp()
        val buyer = api.state.users.values.first { it.nickname == "Seller" }
        val (old, middle, recent) = api.state.goods.values.filter { it.game == "csgo" }.take(3)
        // 86 400, the seconds in a day, so ServerState.now() is taken as seconds; for example 300
        // * day is 25 920 000.
        val day = 24 * 3600L
        sell(old, user.id, buyer.id, ServerState.now() - 300 * day)
        sell(middle, user.id, buyer.id, ServerState.now() - 100 * day)
        sell(recent, user.id, buyer.id, ServerState.now() - 60)
        val page = openSalesHistory()
        // Waits for exactly three rows, one for each sale.
        api.awaitMain { idleFor(100); soldNames(page).takeIf { it.size == 3 } }

        // The search bar's filter opens the filter page, whose only tab is the date range.
        views(page.window.decorView, SearchView::class.java).first().findViewById<View>(R.id.filter).performClick()
        val filterIntent = api.awaitMain { idleFor(50); shadowOf(page).nextStartedActivity }
        val filters = Robolectric.buildActivity(FilterActivity::class.java, filterIntent).setup().get().also { idleFor(500) }
        filters.findViewById<View>(R.id.startTime).performClick()
        val picker = Robolectric.buildActivity(TimePickerActivity::class.java, shadowOf(filters).nextStartedActivity).setup().get()
        idleFor(100)
        // 200 days back falls between the 100-day and 300-day sales, so only the oldest sale
        // should drop.
        val picked = LocalDate.now().minusDays(200)
        // DatePicker months count from 0, hence monthValue - 1: March is passed as 2.
        views(picker.window.decorView, DatePicker::class.java).first().updateDate(picked.year, picked.monthValue - 1, picked.dayOfMonth)
        // Clicking the title confirms the pick; the picker must then be finishing.
        picker.titleView.performClick()
        idleFor(100)
        assertTrue(picker.isFinishing)
        // The field shows the date as LocalDate.toString does, yyyy-MM-dd.
        assertEquals(picked.toString(), filters.findViewById<TextView>(R.id.startTime).text.toString())

        filters.findViewById<View>(R.id.searchFilterCommit).performClick()
        val names = api.awaitMain { idleFor(100); soldNames(page).takeIf { it.size == 2 } }
        // Newest first: recent (60 s old) before middle (100 days old).
        assertEquals(listOf(recent.name, middle.name), names)
    }

    private fun openSalesHistory(): SellHistoryActivity {
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        SellHistoryActivity.launch(host)
        return Robolectric.buildActivity(SellHistoryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun sell(goods: ServerState.Goods, seller: String, buyer: String, createdAt: Long) {
        // Same seeding as the sales history test: a paid order with fresh ids at a fixed 50.00.
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer, seller, "50.00", ServerState.ORDER_PAID, createdAt)
        api.state.orders[order.id] = order
    }

    private fun soldNames(page: SellHistoryActivity): List<String> =
        views(page.window.decorView, TextView::class.java).filter { it.id == R.id.goodsName }.map { it.text.toString() }

    /** The views of [type] under [root], in layout order. */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
            ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())
}
