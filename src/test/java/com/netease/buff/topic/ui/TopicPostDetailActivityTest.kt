/*
 * Seeds a writer, a topic, a post and a comment, then opens the post two ways. The first way goes
 * through its topic's page, as a reader taps it. The second goes through EntryLauncher with a
 * TOPIC_POST_DETAIL entry whose JSON params hold the post id. Both wait for the comment text. The
 * first then taps the like in the post fragment's comment bar and waits until the server lists the
 * reader among the post's likers. The second also waits for the post text and the author's name.
 */
package com.netease.buff.topic.ui

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.core.model.jumper.Entry
import launcher.EntryLauncher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addComment
import server.addPost
import server.addTopic

/** A post opened from its topic shows its text and comments, and the like on its comment bar reaches the server; one opened by its link shows its text and author too. */
@RunWith(RobolectricTestRunner::class)
class TopicPostDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun postShowsItsCommentsAndALikeReachesTheServer() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Trading tips")
        val post = api.state.addPost(topic, writer, "Sell at dawn")
        api.state.addComment("topic_post", post.id, writer, "Prices drop at noon")
        // The reader, not the writer, signs in, so the like checked below comes from a user other
        // than the post's author.
        val reader = api.signInApp("Reader")
        val page = openFromTopic(topic.id, "Sell at dawn")

        api.awaitText(page, "Prices drop at noon")
        val bar = TopicPostDetailFragment.commentEditorOf(page.currentFragment as TopicPostDetailFragment)!!
        // The like is found only by its place as the bar's second child, so a change to the bar's
        // child order changes what this taps.
        val like = bar.getChildAt(1)
        assertTrue(like.isShown)
        like.performClick()

        // Polls until the server's likers of the post hold the reader's id; takeIf gives null
        // until then.
        api.awaitMain { post.likers.takeIf { reader.id in it } }
    }

    @Test
    fun postOpenedByItsLinkShowsItsTextAndAuthor() {
        val writer = api.state.addUser("Writer", "10000000002")
        val post = api.state.addPost(api.state.addTopic("csgo", "Trading tips"), writer, "Sell at dawn")
        api.state.addComment("topic_post", post.id, writer, "Prices drop at noon")
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.TOPIC_POST_DETAIL.value, params = """{"post_id":"${post.id}"}"""))
        val page = Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, "Prices drop at noon")
        api.awaitText(page, "Sell at dawn")
        api.awaitText(page, "Writer")
    }

    /** Opens topic [topicId]'s page and taps its post [text], as a reader does. */
    private fun openFromTopic(topicId: String, text: String): TopicPostDetailActivity {
        val host = hostScreen()
        TopicDetailActivity.start(host, topicId, null)
        val topicPage = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        rowOf(api.awaitText(topicPage, text)).performClick()
        return Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(topicPage).nextStartedActivity).setup().get()
    }
}
