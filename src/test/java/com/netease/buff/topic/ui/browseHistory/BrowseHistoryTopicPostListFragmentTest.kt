/*
 * Checks the browse history's posts tab against the server's browse log, which is keyed by reader
 * id and holds post ids with times. The first test makes a log entry the real way, by opening the
 * post page through read. The second test writes the log directly and deletes through a row's
 * long-press menu. shownInPostsTab serves both tests: it finds the tab by its label, climbs to the
 * TabItemView, taps it and waits until the text sits on the pager page actually shown, because a
 * pager can keep several pages' views at once.
 */
package com.netease.buff.topic.ui.browseHistory

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.listing.router.BrowseHistoryRouter
import com.netease.buff.R
import com.netease.buff.browse_history.ui.BrowseHistoryActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.onShownPage
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.tapMenuItem
import com.netease.buff.topic.ui.TopicDetailActivity
import com.netease.buff.topic.ui.TopicPostDetailActivity
import com.netease.buff.widget.view.TabItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import server.addPost
import server.addTopic
import server.social

/** The browse history's posts tab lists the topic posts the user read; deleting one from a row's menu drops it from the list and the server's history. */
@RunWith(RobolectricTestRunner::class)
class BrowseHistoryTopicPostListFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun aPostTheUserReadShowsInThePostsTab() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Trading tips")
        val post = api.state.addPost(topic, writer, "Sell at dawn")
        val reader = api.signInApp("Reader")
        read(topic.id, "Sell at dawn")
        // Waits until the reader's log holds the post id, so the history is opened only after the
        // read is recorded.
        api.awaitMain { idleFor(50); api.state.social.browseLog[reader.id]?.takeIf { post.id in it } }

        shownInPostsTab(openHistory(), "Sell at dawn")
    }

    @Test
    fun deletingAPostDropsItFromTheHistory() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Trading tips")
        val kept = api.state.addPost(topic, writer, "Sell at dawn")
        val dropped = api.state.addPost(topic, writer, "Buy at noon")
        val reader = api.signInApp("Reader")
        // linkedMapOf keeps the insertion order; kept's time is 60 less than dropped's, so dropped
        // is the newer read.
        api.state.social.browseLog[reader.id] = linkedMapOf(kept.id to ServerState.now() - 60, dropped.id to ServerState.now())
        val page = openHistory()

        // The long press opens the row's context menu, and tapMenuItem picks its delete entry by
        // id.
        rowOf(shownInPostsTab(page, "Buy at noon")).performLongClick()
        idleFor(100)
        tapMenuItem(R.id.delete)

        // Waits until the server has dropped the id, then checks that only kept remains, so the
        // delete removed exactly one entry.
        api.awaitMain { idleFor(100); api.state.social.browseLog[reader.id]!!.keys.takeIf { dropped.id !in it } }
        assertEquals(setOf(kept.id), api.state.social.browseLog[reader.id]!!.keys)
        // The list must also lose the row, and kept must still be on the shown page.
        api.awaitMain { idleFor(100); Unit.takeIf { findText(page, "Buy at noon") == null } }
        shownInPostsTab(page, "Sell at dawn")
    }

    /** Opens topic [topicId]'s page and taps its post [text], as a reader does; the post page logs the read. */
    private fun read(topicId: String, text: String) {
        val host = hostScreen()
        TopicDetailActivity.start(host, topicId, null)
        val topicPage = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        rowOf(api.awaitText(topicPage, text)).performClick()
        // The built post activity is not kept; only its effect on the server's log matters.
        Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(topicPage).nextStartedActivity).setup()
    }

    /** Opens the history as its router does. */
    private fun openHistory(): BrowseHistoryActivity =
        Robolectric.buildActivity(BrowseHistoryActivity::class.java, BrowseHistoryRouter.buildBrowseHistoryIntent(hostScreen())).setup().get()

    /** Taps the "Posts" tab of [page] and waits until its shown page holds [text]. */
    private fun shownInPostsTab(page: Activity, text: String): TextView {
        // The tab is found through its label text, and its TabItemView ancestor is the view that
        // switches tabs.
        var tab: View = api.awaitText(page, page.getString(R.string.browse_history_tab_topic))
        while (tab !is TabItemView) tab = tab.parent as View
        tab.performClick()
        return api.awaitMain {
            // The pagers are settled on every pass, so a tab switch still in progress is finished
            // before the text is checked.
            settlePagers(page.window.decorView)
            // onShownPage rejects a match that sits on a page not on screen.
            findText(page, text)?.takeIf { onShownPage(it) }
        }
    }
}
