package com.netease.buff.discovery.finder.ui.activity

import android.view.View
import app.listing.router.GoodsRouter
import com.netease.buff.R
import com.netease.buff.news.ui.activity.NewsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addArticle

/** The discovery feed lists the current game's articles and snippets, and a tapped article opens its page. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryFinderTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun feedListsTheGamesPostsAndOpensAnArticle() {
        api.state.addArticle("Knife market weekly")
        api.state.addArticle("Case drop today", type = "flash_news")
        api.state.addArticle("Courier hat roundup", game = "dota2")

        val page = hostScreen()
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, GoodsRouter.newFinderFragment(showBanner = false)).commitNow()

        val article = api.awaitText(page, "Knife market weekly")
        api.awaitText(page, "Case drop today")
        idleFor(500)
        assertNull(findText(page, "Courier hat roundup"))
        containerOf(article).performClick()
        idleFor()
        assertEquals(NewsDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    /** The tappable card of the article row holding [text]. */
    private fun containerOf(text: View): View {
        var view = text
        while (view.id != R.id.container) view = view.parent as View
        return view
    }
}
