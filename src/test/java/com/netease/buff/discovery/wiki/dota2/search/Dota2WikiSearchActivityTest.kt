package com.netease.buff.discovery.wiki.dota2.search

import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownCards
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Dota 2 wiki search, run on the text it opens with, lists the wiki's items that match it. */
@RunWith(RobolectricTestRunner::class)
class Dota2WikiSearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun searchListsTheMatchingItems() {
        api.state.addGoods("dota2", "Golden Moonfall Staff")
        api.state.addGoods("dota2", "Arcana of the Crimson Witness")
        val wiki = Dota2WikiResponse.Dota2Wiki(heroGroups = mapOf("str" to listOf(Dota2WikiResponse.Hero("Axe"))))
        val host = hostScreen()
        Dota2WikiSearchActivity.start(host, "Moonfall", wiki)
        val page = Robolectric.buildActivity(Dota2WikiSearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // The screen opens with the text typed; the search runs on the keyboard's search key.
        page.findViewById<android.widget.EditText>(com.netease.buff.R.id.editText).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // The seeded "Inscribed Golden Moonfall" and the staff match; the arcana does not.
        api.awaitMain { idleFor(100); shownCards(page.window.decorView).size.takeIf { it == 2 } }
        idleFor(500)
        assertEquals(2, shownCards(page.window.decorView).size)
    }
}
