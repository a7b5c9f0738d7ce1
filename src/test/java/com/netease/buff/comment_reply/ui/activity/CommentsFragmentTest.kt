/*
 * Adds the comment list for article A1 straight into a host screen's fragment manager and checks
 * how the fake server's data shows. The writer's comment has two replies, the reader's own comment
 * carries a delete button, and a comment on A2 must not show. The deletion goes through the row's
 * button and the confirmation dialog, after which the test waits for the comment to leave the
 * server and then the list.
 */
package com.netease.buff.comment_reply.ui.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import commentview.CommentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import router.CommentRouter
import server.addComment
import server.addReply
import server.social

/** An article's comments list its comments with their reply counts, and the viewer deletes their own comment from it. */
@RunWith(RobolectricTestRunner::class)
class CommentsFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun commentsShowWithReplyCountsAndMyOwnCanBeDeleted() {
        val me = api.signInApp("Reader")
        val writer = api.state.addUser("Writer", "10000000002")
        val theirs = api.state.addComment("article", "A1", writer, "Great article")
        api.state.addReply(theirs, me, "Agreed")
        api.state.addReply(theirs, writer, "Thanks")
        val mine = api.state.addComment("article", "A1", me, "Too long")
        api.state.addComment("article", "A2", writer, "Other article")
        val host = hostScreen()
        // commitNow adds the fragment at once, so its rows can be awaited straight after.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CommentRouter.createCommentList(CommentRouter.TargetType.ARTICLE, "A1")).commitNow()

        val theirRow = rowOf(api.awaitText(host, "Great article"))
        // Two replies were added to this comment, one by each user, so the count reads 2.
        assertNotNull(findText(theirRow, "Replies: 2"))
        // The comment on A2 must stay out of A1's list.
        assertEquals(null, findText(host, "Other article"))
        // The cast fails if the row holding the text is not a CommentView, the type that exposes
        // deleteButton.
        val myRow = rowOf(findText(host, "Too long")!!) as CommentView
        myRow.deleteButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Both waits use takeIf { it } so a false result keeps awaitMain polling: first until the
        // server drops the comment, then until its text leaves the screen.
        api.awaitMain { idleFor(50); (mine.id !in api.state.social.comments).takeIf { it } }
        api.awaitMain { idleFor(50); (findText(host, "Too long") == null).takeIf { it } }
    }
}
