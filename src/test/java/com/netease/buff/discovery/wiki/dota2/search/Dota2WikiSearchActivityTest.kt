package com.netease.buff.discovery.wiki.dota2.search

import android.net.Uri
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.ApiEndpoints
import com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiHeroDetailActivity
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Dota 2 wiki search, run on the text it opens with, lists the wiki's items (and, in its Heroes tab, heroes) that match it. */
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

    /** The Heroes tab lists the wiki's heroes whose name holds the text; a tap opens that hero's wiki page. */
    @Test
    fun heroesTabOpensThePickedHerosPage() {
        val wiki = Dota2WikiResponse.Dota2Wiki(heroGroups = mapOf(
            "str" to listOf(Dota2WikiResponse.Hero("Axe"), Dota2WikiResponse.Hero("Pudge")),
            "agi" to listOf(Dota2WikiResponse.Hero("Anti-Mage"))))
        val host = hostScreen()
        Dota2WikiSearchActivity.start(host, "Pu", wiki)
        val page = Robolectric.buildActivity(Dota2WikiSearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val heroes = api.searchedHeroes(page)
        assertEquals(listOf("Pudge"), shownTexts(heroes))
        rowOf(findText(heroes, "Pudge")!!).performClick()

        val started = shadowOf(page).nextStartedActivity
        assertEquals(Dota2WikiHeroDetailActivity::class.java.name, started.component?.className)
        val hero = Robolectric.buildActivity(Dota2WikiHeroDetailActivity::class.java, started).setup().get()
        val web = api.awaitMain { idleFor(100); shownViews(hero.window.decorView, WebView::class.java).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        val url = Uri.parse(shadowOf(web).lastLoadedUrl)
        assertEquals(ApiEndpoints.dota2ItemPage(), url.buildUpon().clearQuery().build().toString())
        assertEquals("Pudge", url.getQueryParameter("hero"))
    }
}

/** Runs the search on the text [page] shows, opens its Heroes tab and waits for the heroes listed there. */
internal fun ApiServerRule.searchedHeroes(page: Dota2WikiSearchActivity): RecyclerView {
    page.findViewById<android.widget.EditText>(com.netease.buff.R.id.editText).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
    awaitMain { idleFor(100); findText(page, "Heroes") }.performClick()
    settlePagers(page.window.decorView)
    return awaitMain {
        idleFor(100)
        shownViews(page.window.decorView, RecyclerView::class.java).firstOrNull { it.adapter is Dota2WikiSearchFragment2.HeroListAdapter && onShownPage(it) && it.childCount > 0 }
    }
}
