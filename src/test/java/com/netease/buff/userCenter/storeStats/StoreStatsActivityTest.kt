/*
 * Writes paid orders for the signed-in seller straight into the fake server's order map. It then
 * opens the statistics page through EntryLauncher and compares the shown count and amount with
 * what the orders add up to.
 */
package com.netease.buff.userCenter.storeStats

import android.widget.TextView
import app.like.CurrencyFormatter
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState

/** The store statistics show what the seller sold today in the current game: the count and the amount. */
@RunWith(RobolectricTestRunner::class)
class StoreStatsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun todaysSalesInTheGameAreCountedAndSummed() {
        val seller = api.signInApp()
        val state = api.state
        val buyer = state.addUser("Buyer", "10000000098")
        // sell records a paid order from buyer to seller at the given price for the index-th goods
        // of that game in the server's goods map. That goods must already exist, or the index is
        // out of range.
        fun sell(game: String, index: Int, price: String) {
            val goods = state.goods.values.filter { it.game == game }[index]
            val order = ServerState.Order(state.newId("O"), state.newId("S"), goods.id, buyer.id, seller.id, price, ServerState.ORDER_PAID)
            state.orders[order.id] = order
        }
        sell("csgo", 0, "12.00")
        sell("csgo", 1, "8.50")
        // The dota2 order lies outside the current game, so the expected totals cover only the two
        // csgo orders: count 2, and 12.00 + 8.50 = 20.50.
        sell("dota2", 0, "99.00")

        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.STORE_STATS.value))
        val page = Robolectric.buildActivity(StoreStatsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // Waiting for the count label makes sure the page has loaded before its values are read.
        api.awaitText(page, page.getString(R.string.text_store_stats_today_count))
        assertEquals("2", page.findViewById<TextView>(R.id.count).text.toString())
        // The amount is compared through the app's own formatter, so the check does not depend on
        // the currency sign or layout.
        assertEquals(CurrencyFormatter.formatPriceStringAsCurrency("20.50"), page.findViewById<TextView>(R.id.amount).text.toString())
    }
}
