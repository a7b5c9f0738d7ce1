/*
 * Seeds a post with one comment by a writer, signs in a reader, opens the post page through
 * PostRouter and taps its comment bar. The page starts CommentActivity for a result, and the test
 * builds that editor. The first test sends a comment and checks it on the server, in the editor's
 * OK result and on the post page. The second deletes every post after the editor opens, so the
 * send is refused. openEditorOfPost must run first because it also sets reader, which both tests
 * match comment authors against.
 */
package com.netease.buff.comment_reply.ui.activity

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.listing.router.PostRouter
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.signInApp
import com.netease.buff.topic.ui.TopicPostDetailActivity
import com.netease.buff.topic.ui.TopicPostDetailFragment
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
import server.ServerState
import server.addComment
import server.addPost
import server.addTopic
import server.social

/** A comment written from a post's comment bar and sent with the editor's Send button is posted to the server and shows on the post at once; one the server
 * refuses keeps the editor open with the server's message. */
@RunWith(RobolectricTestRunner::class)
class CommentActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun commentFromThePostsBarIsPostedAndShown() {
        val (page, editor) = openEditorOfPost()
        // The input has two spaces and a newline, yet the stored comment is expected as "Thanks
        // for the tip", so the whitespace ends up as single spaces.
        editor.findViewById<EditText>(R.id.commentEdit).setText("Thanks  for\nthe tip")
        val send = editor.findViewById<TextView>(R.id.commentSend)
        // Waits until Send is shown with a size, then checks its label before clicking it.
        assertTrue(api.awaitMain { idleFor(50); send.isShownWithSize() })
        assertEquals(editor.getString(R.string.comment_send), send.text.toString())
        send.performClick()

        // Filters by author because the writer's seeded comment is in the same map.
        val comment = api.awaitMain { api.state.social.comments.values.firstOrNull { it.authorId == reader.id } }
        assertEquals("Thanks for the tip", comment.content)
        // takeIf { it } turns false into null, so awaitMain keeps waiting until the editor
        // finishes.
        api.awaitMain { editor.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The new comment must appear on the already open post page.
        api.awaitText(page, "Thanks for the tip")
    }

    @Test
    fun commentOnAPostDeletedMeanwhileKeepsTheEditorOpenWithTheServersMessage() {
        val (_, editor) = openEditorOfPost()
        // With no posts left, the server refuses the comment with the message awaited below.
        api.state.social.posts.clear()
        editor.findViewById<EditText>(R.id.commentEdit).setText("Thanks")
        editor.findViewById<android.view.View>(R.id.commentSend).performClick()

        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { it == "The post does not exist" } }
        // The editor stays open, and no comment by the reader was stored.
        assertFalse(editor.isFinishing)
        assertTrue(api.state.social.comments.values.none { it.authorId == reader.id })
    }

    /**
     * Set by openEditorOfPost; reading it before that throws because it is lateinit.
     */
    private lateinit var reader: ServerState.User

    /** Opens a post with a comment, signed in as a reader, and taps its comment bar: the post's page and the editor. */
    private fun openEditorOfPost(): Pair<TopicPostDetailActivity, CommentActivity> {
        val writer = api.state.addUser("Writer", "10000000002")
        val post = api.state.addPost(api.state.addTopic("csgo", "Trading tips"), writer, "Sell at dawn")
        api.state.addComment("topic_post", post.id, writer, "Prices drop at noon")
        reader = api.signInApp("Reader")
        val host = hostScreen()
        PostRouter.openPost(host, post.id)
        // The post page is built from the intent PostRouter started on the host.
        val page = Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Waiting for the seeded comment's text makes sure the post has loaded before the bar is
        // looked up.
        api.awaitText(page, "Prices drop at noon")

        // The !! fails the test if the post fragment has no comment editor bar.
        val bar = TopicPostDetailFragment.commentEditorOf(page.currentFragment as TopicPostDetailFragment)!!
        assertTrue(bar.isShown)
        bar.performClick()
        // The bar starts the editor for a result, so its intent comes from
        // nextStartedActivityForResult; that result is what the first test checks as RESULT_OK.
        val open = shadowOf(page).nextStartedActivityForResult
        return page to Robolectric.buildActivity(CommentActivity::class.java, open.intent).setup().get()
    }
}
