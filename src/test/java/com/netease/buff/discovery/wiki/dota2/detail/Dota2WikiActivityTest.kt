package com.netease.buff.discovery.wiki.dota2.detail

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.discovery.wiki.dota2.search.Dota2WikiSearchActivity
import com.netease.buff.discovery.wiki.dota2.search.searchedHeroes
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Dota 2 wiki's entry opens the wiki's home, whose side list holds the hero groups that the
 * server's goods name (a group shows its heroes); its search finds a hero among them.
 */
@RunWith(RobolectricTestRunner::class)
class Dota2WikiActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun theWikisSearchFindsAHero() {
        api.signInApp()
        api.state.addGoods("dota2", "Dragonclaw Hook").tags += mapOf("hero" to "Pudge", "hero_group" to "Strength")
        api.state.addGoods("dota2", "Fractal Horns").tags += mapOf("hero" to "Invoker", "hero_group" to "Intelligence")
        val host = hostScreen()
        assertTrue(Entry(type = Entry.Type.DOTA2_WIKI.value).launch(host))
        val wiki = Robolectric.buildActivity(Dota2WikiActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // A hero group of the side list shows its heroes beside it.
        api.awaitMain { idleFor(100); findText(wiki, "Strength") }.performClick()
        api.awaitMain { idleFor(100); findText(wiki, "Pudge") }

        val search = wiki.findViewById<EditText>(R.id.searchText)
        search.setText("Pu")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val page = Robolectric.buildActivity(Dota2WikiSearchActivity::class.java, shadowOf(wiki).nextStartedActivity).setup().get()
        assertEquals(listOf("Pudge"), shownTexts(api.searchedHeroes(page)))
    }
}
