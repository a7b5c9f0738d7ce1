package com.netease.buff.browse_history.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.listing.router.MainNavigator
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.entry.MainActivity
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.tapMenuItem
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ServerState
import server.addArticle
import server.news

/**
 * The browse history, opened from the Me tab's grid (its entry in the default launch config), lists the articles the user read in its
 * articles tab; deleting one from a row's menu drops it from the list and the server's history, or shows the server's refusal.
 */
@RunWith(RobolectricTestRunner::class)
class BrowseHistoryTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun historyListsReadArticlesAndDeletesOne() {
        val user = api.signInApp()
        val kept = api.state.addArticle("Knife prices this week")
        val dropped = api.state.addArticle("Operation guide")
        api.state.news.browseLog[user.id] = linkedMapOf(kept.id to ServerState.now() - 60, dropped.id to ServerState.now())

        val page = openHistory()
        api.awaitText(page, kept.title)
        delete(api.awaitText(page, dropped.title))
        api.awaitMain { idleFor(100); api.state.news.browseLog[user.id]!!.keys.takeIf { dropped.id !in it } }

        assertEquals(setOf(kept.id), api.state.news.browseLog[user.id]!!.keys)
        api.awaitMain { idleFor(100); Unit.takeIf { findText(page, dropped.title) == null } }
        api.awaitText(page, kept.title)
    }

    @Test
    fun deletingAnItemTheServerNoLongerHoldsShowsTheServersMessage() {
        val user = api.signInApp()
        val article = api.state.addArticle("Knife prices this week")
        api.state.news.browseLog[user.id] = linkedMapOf(article.id to ServerState.now())
        val page = openHistory()
        val title = api.awaitText(page, article.title)
        // Deleted meanwhile on another device.
        api.state.news.browseLog[user.id]!!.clear()

        delete(title)

        assertEquals("${article.id} is not in the history", api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
    }

    /** Opens the history from its entry in the Me tab's grid. */
    private fun openHistory(): BrowseHistoryActivity {
        // The server's default launch config (its grid has the entry), as fetched by an earlier start: the main screen
        // fetches it again (once an hour).
        api.execute(AppConfigRequest())
        val main = Robolectric.buildActivity(MainActivity::class.java, MainNavigator.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idleFor(1000)
        var entry: View = api.awaitText(main, "Browse history")
        while (!entry.hasOnClickListeners()) entry = entry.parent as View
        entry.performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }
        assertEquals(BrowseHistoryActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(BrowseHistoryActivity::class.java, intent).setup().get()
    }

    /** Long-presses the row of [title] and taps "delete" in its menu. */
    private fun delete(title: View) {
        rowOf(title).performLongClick()
        idleFor(100)
        tapMenuItem(R.id.delete)
    }
}
