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
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bookmarks page's sell-orders tab lists the user's bookmarked sell orders of the game from the server; a row's menu removes one there. */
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
        state.sellOrderBookmarks[user.id] = linkedSetOf(state.onSale(ak.id)[0].id, state.onSale(awp.id)[1].id, state.onSale(dota.id)[0].id)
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

        rowOf(api.awaitMain { idleFor(50); textEndingWith(page.window.decorView, ak.name) }).performLongClick()
        idleFor(100)
        tapMenuItem(R.id.menu_cancel_bookmark)

        api.awaitMain { idleFor(50); (api.state.sellOrderBookmarks[user.id] == setOf(kept)).takeIf { it } }
    }

    private fun textEndingWith(root: View, name: String): TextView? = when {
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString().endsWith(name) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textEndingWith(root.getChildAt(it), name) }
        else -> null
    }

    /** Whether a shown text of [page] ends with [name] (a row's name may carry a state tag before it). */
    private fun shows(page: Activity, name: String): Boolean = shownTexts(page.window.decorView).any { it.endsWith(name) }
}
