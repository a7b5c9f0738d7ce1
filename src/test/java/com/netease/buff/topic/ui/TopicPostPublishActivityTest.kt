/*
 * Drives the topic post editor through Robolectric against the fake API server held by the rule.
 * Each test signs a user in, seeds a topic in the server state and builds the editor from the
 * intent that a host or topic screen started. It then types content, taps publish and reads the
 * server's stored posts to check topic and author. In the picker flow the test carries the result
 * itself: the picker's request comes from the editor's shadow, and the picker's result intent is
 * handed back with receiveResult.
 */
package com.netease.buff.topic.ui

import android.app.Activity
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.addTopic
import server.social
import topicres.TopicStrings

/** Writing a post: the topic is picked from the topic list, or is the one whose page the editor was opened from, and publishing
 * puts the post under it on the server; without a topic nothing is sent and the editor says what is missing. */
@RunWith(RobolectricTestRunner::class)
class TopicPostPublishActivityTest {

    /**
     * Every test seeds the server and reads it back through api.state, and waits on the app
     * through api.awaitMain.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun postIsPublishedUnderThePickedTopic() {
        val writer = api.signInApp("Writer")
        val topic = api.state.addTopic("csgo", "Trading tips")
        val editor = openEditor()

        // The title bar opens the topic picker; its pick comes back to the editor.
        editor.titleBarContainer.getChildAt(0).performClick()
        // The picker is started for a result, so it is taken from the for-result queue rather than
        // nextStartedActivity; its intent is what the built picker is given.
        val pick = shadowOf(editor).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(TopicListActivity::class.java, pick.intent).setup().get()
        rowOf(api.awaitText(picker, "Trading tips")).performClick()
        // Hands the picker's own result intent back as RESULT_OK, as the system does when the
        // picker finishes; without it the editor holds no topic, the case the third test covers.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        editor.editText.setText("Sell at dawn")
        editor.findViewById<android.view.View>(R.id.publishButton).performClick()

        // Looks the post up by its content instead of taking the only post, and the block gives
        // null until that post exists.
        val post = api.awaitMain { api.state.social.posts.values.firstOrNull { it.content == "Sell at dawn" } }
        assertEquals(topic.id, post.topicId)
        assertEquals(writer.id, post.authorId)
        // takeIf turns false into null, so the block only yields a value once the editor is
        // finishing after the publish.
        api.awaitMain { editor.isFinishing.takeIf { it } }
    }

    @Test
    fun postWrittenFromItsTopicsPageIsPublishedUnderIt() {
        val writer = api.signInApp("Writer")
        val topic = api.state.addTopic("csgo", "Trading tips")
        val host = hostScreen()
        // The topic page is started from a host screen so that it gets a real intent with the
        // topic id, and is then built from that intent.
        TopicDetailActivity.start(host, topic.id, null)
        val topicPage = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(500)

        topicPage.findViewById<android.view.View>(R.id.toolbarIcon1).performClick()
        // The editor's start is looked for again after each short idle, so a start that comes
        // after the page's loads is still caught.
        val opened = api.awaitMain { idleFor(50); shadowOf(topicPage).nextStartedActivity }
        // This editor comes from the topic page's intent, so no picker step runs before
        // publishing.
        val editor = Robolectric.buildActivity(TopicPostPublishActivity::class.java, opened).setup().get()
        idleFor(1_000)
        editor.editText.setText("Sell at dawn")
        editor.findViewById<android.view.View>(R.id.publishButton).performClick()

        val post = api.awaitMain { api.state.social.posts.values.firstOrNull { it.content == "Sell at dawn" } }
        assertEquals(topic.id, post.topicId)
        assertEquals(writer.id, post.authorId)
    }

    @Test
    fun withoutATopicNothingIsPublished() {
        api.signInApp("Writer")
        val editor = openEditor()

        editor.editText.setText("Sell at dawn")
        editor.findViewById<android.view.View>(R.id.publishButton).performClick()
        idleFor(500)

        // Three checks together: nothing stored on the server, the toast names what is missing,
        // and the editor stays open.
        assertTrue(api.state.social.posts.isEmpty())
        assertEquals(editor.getString(TopicStrings.topicOrContentMissing), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
    }

    /** Opens the post editor as the screens that offer "publish a post" do. */
    private fun openEditor(): TopicPostPublishActivity {
        val host = hostScreen()
        TopicPostPublishActivity.launch(host)
        val editor = Robolectric.buildActivity(TopicPostPublishActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Gives the editor's first loads time to settle before a test types into it.
        idleFor(1_000)
        return editor
    }
}
