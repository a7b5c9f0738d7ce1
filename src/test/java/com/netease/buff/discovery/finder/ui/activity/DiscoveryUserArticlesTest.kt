/*
 * Hosts each of an author's two tab fragments, built by ArticleRouter, in a plain host screen. It
 * checks that the articles tab lists only the author's non-snippet articles and the snippets tab
 * only the author's flash_news items. Both tests seed the author's article and snippet plus
 * another user's item, so each one checks the filter by author and by type together. The articles
 * test also taps a row's card, found with containerOf, and expects the news detail screen to
 * start.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.View
import androidx.fragment.app.Fragment
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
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
import router.ArticleRouter
import server.addArticle

/** An author's page tabs list that author's own articles (a tapped one opens its page) and their own snippets, each apart. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryUserArticlesTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun articlesTabListsTheAuthorsArticlesAndOpensOne() {
        val author = api.state.addUser("Columnist", "10000000002")
        api.state.addArticle("Knife market weekly", author = author)
        api.state.addArticle("Case drop today", author = author, type = "flash_news")
        // Another user's article shows that the tab filters by author, not only by type.
        api.state.addArticle("Someone else's report", author = api.state.addUser("Other", "10000000003"))

        // The fragment is built for the author's id and shown without the user page around it.
        val page = open(ArticleRouter.userArticlesFragment(author.id))

        val row = api.awaitText(page, "Knife market weekly")
        // Waits before asserting absences, so any item that was wrongly listed would have had time
        // to load.
        idleFor(500)
        assertNull(findText(page, "Case drop today"))
        assertNull(findText(page, "Someone else's report"))
        containerOf(row).performClick()
        idleFor()
        assertEquals(NewsDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun snippetsTabListsTheAuthorsSnippets() {
        val author = api.state.addUser("Columnist", "10000000002")
        api.state.addArticle("Knife market weekly", author = author)
        api.state.addArticle("Case drop today", author = author, type = "flash_news")
        // This snippet belongs to another user, so it must stay out even though its type matches.
        api.state.addArticle("Someone else's flash", author = api.state.addUser("Other", "10000000003"), type = "flash_news")

        val page = open(ArticleRouter.userSnippetsFragment(author.id))

        api.awaitText(page, "Case drop today")
        idleFor(500)
        assertNull(findText(page, "Knife market weekly"))
        assertNull(findText(page, "Someone else's flash"))
    }

    /** Shows [tab] as the user page hosts it. */
    private fun open(tab: Fragment): BuffActivity = hostScreen().also {
        // commitNow adds the fragment to the activity's content view synchronously, so the
        // fragment exists when open returns.
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    }

    /** The tappable card of the article row holding [text]. */
    private fun containerOf(text: View): View {
        var view = text
        // Walks up the parent chain to the view whose id is container. A row without one makes the
        // cast throw when the walk reaches the window root.
        while (view.id != R.id.container) view = view.parent as View
        return view
    }
}
