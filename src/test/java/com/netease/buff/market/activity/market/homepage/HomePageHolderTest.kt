/*
 * Launches the app and works on the csgo home page's rows of sell orders, comparing card names
 * with the server's csgo sell orders sorted newest first by createdAt. One test taps "more" in the
 * "Newly listed" header and builds the HomePageHolderActivity that starts. The other replaces
 * csgo's home sections with a single newest row two grid lines long and scrolls to its end.
 */
package com.netease.buff.market.activity.market.homepage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import helpers.GridLayouts
import server.ServerState

/** "More" on a market home row of sell orders opens the row's zone on its own page, with the row's orders. */
@RunWith(RobolectricTestRunner::class)
class HomePageHolderTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun moreOnTheNewestRowOpensTheNewestSellOrders() {
        val state = api.state
        val newest = state.sellOrders.values
            .filter { state.goods.getValue(it.goodsId).game == "csgo" }
            .sortedByDescending { it.createdAt }
            .map { state.goods.getValue(it.goodsId).name }
        val main = api.startMainFromLauncher()
        val title = api.awaitMain {
            idleFor(100)
            shownViews(main.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.headerTitle && it.text.toString() == "Newly listed" }
        }
        (title.parent as View).findViewById<View>(R.id.headerMore).performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HomePageHolderActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(HomePageHolderActivity::class.java, intent).setup().get()
        // Blank names are dropped, and polling goes on until at least one card has a name.
        val cards = api.awaitMain { idleFor(100); shownCards(page.window.decorView).map { it.nameText }.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() } }

        assertFalse(page.isFinishing)
        // Only as many names as the page shows are compared, in order, with the start of the
        // newest list.
        assertEquals(newest.take(cards.size), cards)
    }

    @Test
    fun aRowOfTwoFullLinesOfListingsShowsBothLines() {
        val state = api.state
        // The row is sized at 2 * columns so it fills exactly two lines; with 3 columns it holds 6
        // orders, and the test checks the last 3.
        val columns = GridLayouts.columnCount(RuntimeEnvironment.getApplication(), false)
        // Every csgo section is removed first, so the new row is the only csgo row on the page.
        state.homeSections.removeAll { it.game == "csgo" }
        state.homeSections += ServerState.HomeSection("csgo.newest", "csgo", "Newly listed", "sell_orders", 2 * columns, "zone", "/api/market/sell_order/newest")
        val newest = state.sellOrders.values
            .filter { state.goods.getValue(it.goodsId).game == "csgo" }
            .sortedByDescending { it.createdAt }
            .map { state.goods.getValue(it.goodsId).name }
            .take(2 * columns)
        val main = api.startMainFromLauncher()
        // The list is the RecyclerView that holds the row of the first shown card.
        val list = api.awaitMain { idleFor(100); shownCards(main.window.decorView).firstOrNull()?.let { rowOf(it).parent as RecyclerView } }

        // Scrolling by 100 times the list's own height goes past its end, so the row's last line
        // comes into view.
        list.scrollBy(0, 100 * list.height)
        idleFor(100)

        // takeLast(columns) on both sides compares only the second line: the last cards shown
        // against the oldest orders within the row.
        assertEquals(newest.takeLast(columns), shownCards(list).map { it.nameText.toString() }.filter { it.isNotEmpty() }.takeLast(columns))
    }
}
