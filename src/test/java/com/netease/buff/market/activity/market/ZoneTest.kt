/*
 * Seeds bookmarks so that three users bookmark the AWP listing and one the AK listing, launches
 * the app, taps the tab whose text matches the "most bookmarked" string and checks that the first
 * two distinct card names are the AWP then the AK. Tabs are matched by searching the text inside
 * each TabItemView, since hasText descends into child views.
 */
package com.netease.buff.market.activity.market

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.widget.view.TabItemView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The market's "most bookmarked" zone tab lists the sell orders its zone names, most bookmarked first. */
@RunWith(RobolectricTestRunner::class)
class ZoneTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun mostBookmarkedZoneListsTheMostBookmarkedSellOrders() {
        val state = api.state
        val (awp, ak) = listOf("AWP | Asiimov (Battle-Scarred)", "AK-47 | Redline (Field-Tested)")
            .map { name -> state.onSale(state.goods.values.first { it.name == name }.id).first() }
        // Each fan's number ends in its own index, so the three users never share one.
        val fans = (1..3).map { state.addUser("Fan $it", "1000000002$it") }
        // getOrPut creates a user's bookmark set on first use; all three fans bookmark the AWP
        // listing and fans[0] also the AK one, giving 3 against 1.
        fans.forEach { state.sellOrderBookmarks.getOrPut(it.id) { mutableSetOf() } += awp.id }
        state.sellOrderBookmarks.getOrPut(fans[0].id) { mutableSetOf() } += ak.id

        val main = api.startMainFromLauncher()
        val tab = api.awaitMain { idleFor(100); tabs(main.window.decorView).firstOrNull { it.hasText(main.getString(R.string.tab_top_bookmarked)) } }
        tab.performClick()
        // Lets the pager finish moving to the tapped tab before any cards are read.
        settlePagers(main.window.decorView)
        val cards = api.awaitMain { idleFor(100); shownCards(main.window.decorView).map { it.nameText }.takeIf { it.isNotEmpty() } }

        // Blank names are dropped and repeats removed, so the first two entries are the first two
        // distinct goods shown.
        assertEquals(listOf(awp, ak).map { state.goods.getValue(it.goodsId).name }, cards.filter { it.isNotEmpty() }.distinct().take(2))
    }

    /**
     * Matches exact text only; a ViewGroup matches when any descendant does, and any other view
     * never matches.
     */
    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

    private fun tabs(view: View): List<TabItemView> = shownViews(view, TabItemView::class.java)

}
