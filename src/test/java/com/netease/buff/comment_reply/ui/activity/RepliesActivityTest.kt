/*
 * Builds a topic post with one comment and its replies on the fake server and opens the comment's
 * reply thread as a RepliesActivity. The first test opens it through an EntryLauncher link and the
 * second through an explicit intent. In the first, the reader owns the comment and deletes the
 * writer's reply through the row's ProgressButton and the confirmation dialog, then waits for the
 * server's replies and the screen to drop it. In the second, tapping the writer's reply starts
 * CommentActivity for a result. The sent answer must be stored as addressed to the writer and
 * shown in the thread as reader to writer.
 */
package com.netease.buff.comment_reply.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import launcher.EntryLauncher
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.ps.sly.candy.view.ProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.CommentAndReplyRouter
import server.addComment
import server.addPost
import server.addReply
import server.addTopic

/** A comment's reply thread lists its replies; the comment's author, opening it by a link, deletes one (it leaves the server and the list),
 * and a reader answers one (the answer, to that reply's author, joins the thread). */
@RunWith(RobolectricTestRunner::class)
class RepliesActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun commentsAuthorDeletesAReply() {
        val me = api.signInApp("Reader")
        val writer = api.state.addUser("Writer", "10000000002")
        val post = api.state.addPost(api.state.addTopic("csgo", "Trading tips"), writer, "Sell at dawn")
        // The comment is the signed-in reader's, which makes the reader the comment's author for
        // the deletion below.
        val comment = api.state.addComment("topic_post", post.id, me, "Prices drop at noon")
        api.state.addReply(comment, writer, "Buy my stuff")
        api.state.addReply(comment, writer, "Agreed")
        val host = hostScreen()
        // The entry's params are JSON carrying comment_id. The launcher starts RepliesActivity on
        // the host, and the thread is built from that intent.
        EntryLauncher.launch(host, Entry(type = Entry.Type.COMMENT_REPLY.value, params = """{"comment_id":"${comment.id}"}"""))
        val thread = Robolectric.buildActivity(RepliesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        val row = rowOf(api.awaitText(thread, "Buy my stuff"))
        assertNotNull(findText(thread, "Agreed"))
        // deleteButtonOf returns the first ProgressButton found under the row.
        deleteButtonOf(row).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits until the comment's replies shrink to one, then checks that the remaining one is
        // the other reply.
        api.awaitMain { idleFor(50); comment.replies.takeIf { it.size == 1 } }
        assertEquals("Agreed", comment.replies.single().content)
        api.awaitMain { idleFor(50); (findText(thread, "Buy my stuff") == null).takeIf { it } }
    }

    @Test
    fun readerAnswersAReply() {
        val me = api.signInApp("Reader")
        val writer = api.state.addUser("Writer", "10000000002")
        val post = api.state.addPost(api.state.addTopic("csgo", "Trading tips"), writer, "Sell at dawn")
        val comment = api.state.addComment("topic_post", post.id, writer, "Prices drop at noon")
        api.state.addReply(comment, writer, "Buy my stuff")
        val thread = openThread(comment.id, writer.nickname)

        rowOf(api.awaitText(thread, "Buy my stuff")).performClick()
        // The row tap starts the editor for a result, and the test builds it from that intent.
        val editor = Robolectric.buildActivity(CommentActivity::class.java, shadowOf(thread).nextStartedActivityForResult.intent)
            .setup().get()
        // append adds after any existing text, and the stored content is then checked to be
        // exactly "No thanks".
        editor.findViewById<EditText>(R.id.commentEdit).append("No thanks")
        // Idles a second so the Send tap comes well after the row tap.
        idleFor(1_000)
        editor.findViewById<View>(R.id.commentSend).performClick()

        val answer = api.awaitMain { idleFor(50); comment.replies.firstOrNull { it.authorId == me.id } }
        assertEquals("No thanks", answer.content)
        // toUserId must be the writer, the author of the reply that was tapped.
        assertEquals(writer.id, answer.toUserId)
        // The thread shows the answer with both nicknames, reader then writer, joined by an arrow.
        api.awaitText(thread, "Reader \u2192 Writer")
    }

    /** Opens the reply thread of comment [commentId] by [author], as a link to it does. */
    private fun openThread(commentId: String, author: String): RepliesActivity {
        // RepliesArgs carries the comment id and the author's name and is passed under the "_arg"
        // extra.
        val args = CommentAndReplyRouter.RepliesArgs(commentId, author)
        return Robolectric.buildActivity(RepliesActivity::class.java,
            Intent(hostScreen(), RepliesActivity::class.java).putExtra("_arg", args)).setup().get()
    }

    /**
     * Depth-first search. A ProgressButton is returned as is, a ViewGroup tries its children in
     * order and keeps the first result that does not throw, and any other view throws
     * NoSuchElementException. A group with no ProgressButton beneath it makes firstNotNullOf
     * throw, and the parent's runCatching turns that into a skip.
     */
    private fun deleteButtonOf(view: View): View = when (view) {
        is ProgressButton -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { deleteButtonOf(view.getChildAt(it)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }
}
