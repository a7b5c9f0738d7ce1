/*
 * Signs in a reader, sets the reader's allow_social_follow_user flag on the fake server and syncs
 * that switch into the app. It then opens the writer's post through its topic's page. The test
 * waits for the follow button to read "follow", taps it and waits for "followed". It ends by
 * checking that the button is disabled and that the server's follows for the reader hold only the
 * writer.
 */
package com.netease.buff.topic.ui

import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.testing.syncSwitches
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.awaitText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addPost
import server.addTopic
import server.follows

/** A reader follows a post's author from the post's page: the server keeps the follow and the button turns to followed. */
@RunWith(RobolectricTestRunner::class)
class TopicPostFollowTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun readerFollowsThePostsAuthor() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Trading tips")
        api.state.addPost(topic, writer, "Sell at dawn")
        val reader = api.signInApp("Reader")
        // Sets the switch on the server and syncs it into the app before any page opens, so the
        // post page is built with following allowed.
        api.state.userMeta[reader.id] = mutableMapOf("allow_social_follow_user" to true)
        api.syncSwitches(SwitchSettings.Key.ALLOW_SOCIAL_FOLLOW_USER)
        val host = hostScreen()
        TopicDetailActivity.start(host, topic.id, null)
        val topicPage = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        rowOf(api.awaitText(topicPage, "Sell at dawn")).performClick()
        val page = Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(topicPage).nextStartedActivity).setup().get()

        // The button is found by id among shown text views, polling in 100 ms steps until the post
        // page has drawn it.
        val follow = api.awaitMain { idleFor(100); shownViews(page.window.decorView, TextView::class.java).firstOrNull { it.id == R.id.followButton } }
        assertEquals(page.getString(R.string.follow), follow.text.toString())
        // Waits 600 ms of simulated time first; taps closer than half a second to the last one are
        // dropped, as the inventory helpers note.
        idleFor(600)
        follow.performClick()

        api.awaitMain { idleFor(100); follow.takeIf { it.text.toString() == page.getString(R.string.followed) } }
        assertFalse(follow.isEnabled)
        assertEquals(setOf(writer.id), api.state.follows[reader.id])
    }
}
