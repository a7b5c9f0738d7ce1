package com.netease.buff.news.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import app.news.NewsUrls
import com.netease.buff.R
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.shownViews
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
import server.addArticle
import server.socialActions

/** An article or flash snippet opened by its id is read from the server: an article shows its page under content and comment tabs (with its likes), a snippet its row; a removed one shows the server's reason. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun articleShowsItsPageAndASnippetItsText() {
        val article = api.state.addArticle("Knife market weekly")
        val snippet = api.state.addArticle("Case drop today", type = "flash_news")

        val page = open(article.id)
        api.awaitText(page, page.getString(R.string.content))
        api.awaitText(page, page.getString(R.string.comment))
        val web = api.awaitMain { shownViews(page.window.decorView, WebView::class.java).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        assertEquals(NewsUrls.mobileNewsUrl(article.id), shadowOf(web).lastLoadedUrl)

        val snippetPage = open(snippet.id)
        api.awaitText(snippetPage, "Case drop today")
    }

    @Test
    fun articleStartsWithTheLikesTheServerHolds() {
        val user = api.signInApp()
        val article = api.state.addArticle("Knife market weekly")
        api.state.socialActions.likers["article ${article.id}"] = (listOf(user.id) + (1..11).map { "U$it" }).toMutableSet()

        val page = open(article.id)
        val count = api.awaitText(page, "12")
        assertTrue(shownViews(count.parent as View, ImageView::class.java).single().isSelected)
    }

    @Test
    fun aRemovedArticleShowsTheServersReason() {
        val page = open("N-gone")
        api.awaitText(page, "This article was removed")
    }

    /** The article page as [NewsRouter] opens it for [id] alone (as an app link does). */
    private fun open(id: String): NewsDetailActivity {
        val host = hostScreen()
        NewsRouter.open(host, id)
        return Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
