/*
 * Tests the sell-orders tab of the bookmarks page against the bookmarked sell order ids kept per
 * user in the fake server. Two tests open the page by entry through openBookmarks. The search-bar
 * tests instead start the app, tap the fifth bottom tab and its bookmarks button, then switch to
 * the sell-orders tab. Rows are matched by a text ending in a goods name, because a row may put a
 * tag before the name, and list order is read by adapter position. Each action is followed by
 * polling the server state or the rows until they match.
 */
package com.netease.buff.bookmark.ui.userCenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.tapMenuItem
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.testing.tapClickable
import com.netease.buff.market.search.searchView.SearchView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.BookmarksActivity
import android.content.DialogInterface
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ShelfRoutes

/**
 * The bookmarks page's sell-orders tab lists the user's bookmarked sell orders of the game from the server; a row's menu removes one there,
 * the search bar's Clean drops those no longer on sale, and its price toggle orders them by price.
 */
@RunWith(RobolectricTestRunner::class)
class BookmarkedSellOrdersFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun sellOrdersTabListsTheUsersBookmarkedOrdersOfTheGame() {
        val user = api.signInApp()
        val state = api.state
        val (ak, awp, glock) = state.goods.values.filter { it.game == "csgo" }
        val dota = state.goods.values.first { it.game == "dota2" }
        // Each bookmark is a sell order id: AK-47's first and AWP's second on-sale order, plus a
        // dota order the tab must leave out.
        state.sellOrderBookmarks[user.id] = linkedSetOf(state.onSale(ak.id)[0].id, state.onSale(awp.id)[1].id, state.onSale(dota.id)[0].id)
        // Another user's bookmark must not show on this user's page.
        state.sellOrderBookmarks[state.addUser("Other", "10000000077").id] = linkedSetOf(state.onSale(glock.id)[0].id)

        val page = api.openBookmarks("sell_order")

        api.awaitText(page, ak.name)
        api.awaitText(page, awp.name)
        assertFalse(shows(page, glock.name))
        assertFalse(shows(page, dota.name))
    }

    @Test
    fun cancellingFromTheRowMenuRemovesTheBookmarkOnTheServer() {
        val user = api.signInApp()
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        val kept = api.state.onSale(awp.id)[0].id
        api.state.sellOrderBookmarks[user.id] = linkedSetOf(api.state.onSale(ak.id)[0].id, kept)
        val page = api.openBookmarks("sell_order")

        // The name may follow a state tag, so the row is found by a text ending with it.
        rowOf(api.awaitMain { idleFor(50); textEndingWith(page.window.decorView, ak.name) }).performLongClick()
        idleFor(100)
        tapMenuItem(R.id.menu_cancel_bookmark)

        // Only the AWP order stays bookmarked on the server.
        api.awaitMain { idleFor(50); (api.state.sellOrderBookmarks[user.id] == setOf(kept)).takeIf { it } }
    }

    @Test
    fun cleanInTheSearchBarRemovesTheExpiredBookmarksOnTheServer() {
        val user = api.signInApp()
        val (ak, awp) = api.state.goods.values.filter { it.game == "csgo" }
        val kept = api.state.onSale(ak.id)[0].id
        // Canceling the AWP listing leaves its bookmark no longer on sale, which Clean should
        // drop.
        val expired = api.state.onSale(awp.id)[0].apply { state = ShelfRoutes.STATE_CANCELED }.id
        api.state.sellOrderBookmarks[user.id] = linkedSetOf(kept, expired)
        val page = openSellOrdersFromMeTab()

        // Clean is the search bar's secondary icon, polled until laid out with a size.
        val clean = api.awaitMain { idleFor(100); searchBar(page)?.getSecondaryIcon()?.takeIf { it.isShownWithSize() } }
        // Clears the half-second window in which taps are dropped.
        idleFor(600)
        tapClickable(clean)
        idleFor(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // After the dialog is confirmed, only the bookmark still on sale remains.
        api.awaitMain { idleFor(50); (api.state.sellOrderBookmarks[user.id] == setOf(kept)).takeIf { it } }
    }

    @Test
    fun thePriceToggleOrdersTheSellOrdersLowToHighThenHighToLow() {
        val user = api.signInApp()
        val (ak, awp, glock) = api.state.goods.values.filter { it.game == "csgo" }
        // Last bookmarked first: AK-47 (78.80), AWP (336.00), Glock-18 (28.16).
        api.state.sellOrderBookmarks[user.id] = linkedSetOf(glock, awp, ak).mapTo(LinkedHashSet()) { api.state.onSale(it.id)[0].id }
        val page = openSellOrdersFromMeTab()
        val names = listOf(ak, awp, glock).map { it.name }
        // Before any toggle, rows follow bookmark recency: AK-47, AWP, Glock-18.
        api.awaitMain { idleFor(50); rowOrder(page, names).takeIf { it == names } }

        val toggle = api.awaitMain { idleFor(100); searchBar(page)?.findViewById<View>(R.id.tertiaryIcon)?.takeIf { it.isShownWithSize() } }
        // The first tap sorts by price 28.16, 78.80, 336.00; the second reverses to 336.00, 78.80,
        // 28.16.
        for (expected in listOf(listOf(glock, ak, awp), listOf(awp, ak, glock))) {
            // Each tap waits out the tap window again after the previous one.
            idleFor(600)
            tapClickable(toggle)
            val shown = expected.map { it.name }
            try {
                api.awaitMain { idleFor(50); rowOrder(page, names).takeIf { it == shown } }
            } catch (e: AssertionError) {
                // Rethrows with the order the rows actually showed.
                throw AssertionError("the rows read ${rowOrder(page, names)}", e)
            }
        }
    }

    /** Starts the app, opens the Me tab's bookmarks and their sell-orders tab by touch. */
    private fun openSellOrdersFromMeTab(): Activity {
        val main = api.startMainFromLauncher()
        // Child 4 is the fifth navigation item, used here as the Me tab.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idleFor(1000)
        tapClickable(api.awaitMain { idleFor(100); main.findViewById<View>(R.id.bookmarks).takeIf { it.isShownWithSize() } })
        // The bookmarks button only starts an intent, and the page is built from it.
        val page = Robolectric.buildActivity(BookmarksActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
        api.showTab(page, page.getString(R.string.bookmarks_tab_sell_orders))
        return page
    }

    /**
     * Picks the first laid-out search bar on the shown pager page.
     */
    private fun searchBar(page: Activity): SearchView? =
        shownViews(page.window.decorView, SearchView::class.java).firstOrNull { onShownPage(it) && it.isShownWithSize() }

    /** Which of [names] the shown page's rows end with, in the list's order. */
    private fun rowOrder(page: Activity, names: List<String>): List<String> = names.mapNotNull { name ->
        textEndingWith(page.window.decorView, name)?.takeIf { onShownPage(it) }?.let { name to rowOf(it) }
    }.sortedBy { (_, row) -> (row.parent as RecyclerView).getChildAdapterPosition(row) }.map { it.first }

    private fun textEndingWith(root: View, name: String): TextView? = when {
        // Subtrees that are not visible are skipped, so hidden rows never match.
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString().endsWith(name) -> root
        // Searches depth first and returns the first match.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textEndingWith(root.getChildAt(it), name) }
        else -> null
    }

    /** Whether a shown text of [page] ends with [name] (a row's name may carry a state tag before it). */
    private fun shows(page: Activity, name: String): Boolean = shownTexts(page.window.decorView).any { it.endsWith(name) }
}
