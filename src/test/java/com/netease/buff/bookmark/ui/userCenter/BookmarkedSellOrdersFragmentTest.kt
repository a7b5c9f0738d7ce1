package com.netease.buff.bookmark.ui.userCenter

import android.app.Activity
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

/** The bookmarks page's sell-orders tab lists the user's bookmarked sell orders of the game from the server. */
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

    /** Whether a shown text of [page] ends with [name] (a row's name may carry a state tag before it). */
    private fun shows(page: Activity, name: String): Boolean = shownTexts(page.window.decorView).any { it.endsWith(name) }
}
