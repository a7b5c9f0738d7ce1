package com.netease.buff.comment_reply.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostFragment
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.CommentRouter
import server.addEmoji

/** The comment editor's emoji panel offers the server's comment emojis; a tapped one joins the comment's pictures. */
@RunWith(RobolectricTestRunner::class)
class EmojiSelectorTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun pickedEmojiJoinsTheComment() {
        api.signInApp()
        api.state.addEmoji("smile")
        api.state.addEmoji("cry")
        val from = hostFragment()
        CommentRouter.openEditor(from, 1, "comment", "article", "A1", "")
        val intent = shadowOf(from.requireActivity()).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()

        editor.findViewById<View>(R.id.addEmoji).performClick()
        val panel = editor.findViewById<View>(R.id.emojiSelectorView)
        assertEquals(View.VISIBLE, panel.visibility)
        val grid = shownViews(panel, RecyclerView::class.java).single()
        api.awaitMain { idleFor(50); grid.adapter!!.itemCount.takeIf { it == 2 } }
        idleFor()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val pictures = editor.findViewById<RecyclerView>(R.id.pictureInputContainer)
        assertEquals(View.VISIBLE, pictures.visibility)
        assertEquals(1, pictures.adapter!!.itemCount)
    }
}
