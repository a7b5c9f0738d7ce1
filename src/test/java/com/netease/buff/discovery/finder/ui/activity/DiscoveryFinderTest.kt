/*
 * Seeds articles, a flash_news snippet and banners for two games, then opens the discovery tab's
 * news channel. It checks that only the current game's items are shown, and that tapping an
 * article or a snippet's title starts the news detail screen. The dota2 items staying hidden shows
 * that the channel filters articles by game, and the banner pager's adapter count shows the same
 * for banners. containerOf walks up from a row's text view to the card that takes the tap.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import banner.BannerPagerAdapter
import com.netease.buff.R
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.news.ui.activity.NewsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.openDiscoveryChannel
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.addArticle
import server.addBanner

/**
 * The discovery tab's news channel is the feed: the current game's banners over its articles and
 * snippets (a snippet's row shows its text); a tapped article opens its page, and so does a tapped snippet's title.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoveryFinderTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun feedListsTheGamesPostsAndOpensAnArticleAndASnippet() {
        // Articles added without a game are expected in the feed, while the dota2 ones below are
        // expected to stay out of it.
        api.state.addArticle("Knife market weekly")
        // The flash_news type makes this a snippet, and the row is expected to show its summary
        // text.
        val snippet = api.state.addArticle("Case drop today", "Two new cases at noon", type = "flash_news")
        api.state.addArticle("Courier hat roundup", game = "dota2")
        api.state.addBanner("Major week")
        api.state.addBanner("Arcana sale", game = "dota2")

        // The channel is picked by its localized title, read from the app's strings.
        val main = api.openDiscoveryChannel(RuntimeEnvironment.getApplication().getString(R.string.discovery_channel_news))

        val article = api.awaitText(main, "Knife market weekly")
        api.awaitText(main, "Case drop today")
        api.awaitText(main, snippet.summary)
        // Without this idle, the null check below could pass only because loading had not finished
        // yet.
        idleFor(500)
        assertNull(findText(main, "Courier hat roundup"))
        val banners = shownViews(main.window.decorView, BannerPagerAdapter::class.java).single()
        // One pager page means only the banner without a game was loaded.
        assertEquals(1, shownViews(banners, ViewPager::class.java).first().adapter!!.count)
        // The article's text view is not the click target, so the tap goes to its enclosing card.
        containerOf(article).performClick()
        idleFor()
        assertEquals(NewsDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // For the snippet, the nearest clickable view around its title is tapped instead.
        clickable(api.awaitText(main, snippet.title)).performClick()
        idleFor()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, opened.component?.className)
        // The started screen gets the snippet's id through the router's serializable Args extra.
        assertEquals(snippet.id, (opened.getSerializableExtra(NewsRouter.ARG_KEY) as NewsRouter.Args).id)
    }

    /** The tappable card of the article row holding [text]. */
    private fun containerOf(text: View): View {
        var view = text
        // Climbs parents until it reaches the view whose id is container. If there is no such
        // view, the cast fails once it reaches the window root, whose parent is not a View.
        while (view.id != R.id.container) view = view.parent as View
        return view
    }
}
