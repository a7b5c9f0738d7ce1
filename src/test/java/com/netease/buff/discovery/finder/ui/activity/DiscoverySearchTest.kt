/*
 * Seeds articles and snippets, opens the search screen from the discovery tab's toolbar icon, and
 * submits queries through the edit text's search action. The first test checks that matches of the
 * current game appear, while a non-match and a dota2 match do not. The second test runs a new
 * query on the same screen and waits until the first result disappears. Both tests submit a query
 * the same way, through search.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.discoveryTab
import com.netease.buff.testing.openDiscoveryChannel
import com.netease.buff.testing.idleFor
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addArticle

/** The feed's search, opened from the discovery tab, lists the feed's articles and snippets of the game that match it; a new search replaces them. */
@RunWith(RobolectricTestRunner::class)
class DiscoverySearchTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun searchListsTheMatchingFeedItems() {
        val article = api.state.addArticle("Butterfly knife market report")
        val snippet = api.state.addArticle("Knife case returns today", type = "flash_news")
        val other = api.state.addArticle("Major finals recap")
        // This title holds the query word but belongs to another game, so it must be filtered out.
        val dota = api.state.addArticle("Knife of the ancients", game = "dota2")

        val page = openSearch("knife")

        api.awaitText(page, article.title)
        api.awaitText(page, snippet.title)
        // Gives any late results time to load before the titles are asserted absent.
        idleFor(500)
        assertNull(findText(page, other.title))
        assertNull(findText(page, dota.title))
    }

    @Test
    fun aSecondSearchReplacesTheResults() {
        val knife = api.state.addArticle("Butterfly knife market report")
        val finals = api.state.addArticle("Major finals recap")
        val page = openSearch("knife")
        api.awaitText(page, knife.title)

        search(page, "finals")

        api.awaitText(page, finals.title)
        // Unit.takeIf yields a non-null value only once the old title is gone, which ends the
        // poll.
        api.awaitMain { idleFor(100); Unit.takeIf { findText(page, knife.title) == null } }
    }

    /** Opens the feed's search from the discovery tab's search icon, types [text] and runs it. */
    private fun openSearch(text: String): DiscoverySearchActivity {
        val main = api.openDiscoveryChannel(null)
        // The first toolbar icon of the discovery tab's fragment opens the search, and the !!
        // throws if the tab fragment is not found.
        main.discoveryTab()!!.requireView().findViewById<View>(R.id.toolbarIcon1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(DiscoverySearchActivity::class.java, intent).setup().get()
        search(page, text)
        return page
    }

    private fun search(page: DiscoverySearchActivity, text: String) {
        // Setting the text alone does not search. Firing IME_ACTION_SEARCH on the field submits it
        // as the keyboard's search key would.
        page.findViewById<EditText>(R.id.editText).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }
}
