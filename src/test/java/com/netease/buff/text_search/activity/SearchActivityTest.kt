/*
 * Signs in against the fake API server, opens the search screen through SearchOpener from a host
 * screen, and checks both exits. A suggestion tap must start MarketGoodsActivity with the goods id
 * in its argument. A keyboard search action must reach the bar object's onSearch and finish the
 * screen. The bar object and its searched list link the opener to the assertions, so open() passes
 * that same bar every time.
 */
package com.netease.buff.text_search.activity

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.SearchOpener
import java.time.Duration

/**
 * The text search suggests the server's goods as the user types; a suggestion opens its goods
 * page, and a submitted text goes back to the search bar.
 */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    /** The search bar's side: what was searched for. */
    private val searched = mutableListOf<String>()
    /**
     * Plays the search bar's side of the contract: it records each submitted text in searched,
     * starts with an empty history and never reports itself unavailable.
     */
    private val bar = object : SearchOpener.SearchActivityContract {
        override fun onSearch(text: String) { searched += text }
        override var searchHistory: List<String> = emptyList()
        override fun isUnavailable() = false
    }

    @Test
    fun suggestionOpensItsGoodsAndSubmittedTextGoesToTheBar() {
        api.signInApp()
        // The wait below needs exactly one shown text under the suggestion area for "asiimov", and
        // it must be this goods' name.
        val goods = api.state.goods.values.first { it.name.startsWith("AWP") }

        var page = open()
        page.findViewById<EditText>(R.id.editText).setText("asiimov")
        val suggest = page.findViewById<View>(R.id.suggest)
        // singleOrNull gives null while no text or several texts show, so this keeps idling in 100
        // ms steps until exactly one sized suggestion is on screen.
        val suggestion = api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            texts(suggest).singleOrNull()?.takeIf { it.isShownWithSize() }
        }
        assertEquals(goods.name, suggestion.text.toString())
        suggestion.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val goodsPage = shadowOf(page).nextStartedActivity
        assertEquals(MarketGoodsActivity::class.java.name, goodsPage.component?.className)
        assertEquals(goods.id, (goodsPage.getSerializableExtra(MarketGoodsRouter.ARG_KEY) as MarketGoodsRouter.MarketGoodsActivityArg).goodsId)

        page = open()
        val field = page.findViewById<EditText>(R.id.editText)
        field.setText("redline")
        // Sends the keyboard's search action; the idle that follows lets the screen hand the text
        // to bar and finish.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("redline"), searched)
        assertTrue(page.isFinishing)
    }

    /** Opens the search screen the way a search bar does. */
    private fun open(): SearchActivity {
        // SearchOpener starts the search from an activity, so the intent it started is read back
        // from the host's shadow and built into the SearchActivity.
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        SearchOpener.openSearchDialog(host, bar, "", anchorRect = Rect(0, 0, 100, 40))
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Walks by isShown and returns the views themselves, so the test can check their size and tap
     * them.
     */
    private fun texts(root: View): List<TextView> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
