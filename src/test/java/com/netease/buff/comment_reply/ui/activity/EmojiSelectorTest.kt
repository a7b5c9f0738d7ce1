/*
 * Seeds three emojis on the server: one added without a group argument and two in the "animals"
 * group. The test opens the comment editor through CommentRouter from a host fragment and builds
 * the editor from the intent started for a result. In the emoji panel, a ViewPager2 holds the
 * group pages and a tab list sits directly in the panel. Tapping the second tab moves the pager to
 * page 1, where the dog emoji is found by its content description and tapped. That tap must put
 * one item in the picture list.
 */
package com.netease.buff.comment_reply.ui.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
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

/**
 * The comment editor's emoji panel offers the server's comment emojis, a page of each group with
 * the groups' tabs below; an emoji tapped on the second group's page joins the comment's pictures.
 */
@RunWith(RobolectricTestRunner::class)
class EmojiSelectorTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun emojiPickedFromASecondGroupJoinsTheComment() {
        api.signInApp()
        api.state.addEmoji("smile")
        api.state.addEmoji("cat", groupId = "animals")
        api.state.addEmoji("dog", groupId = "animals")
        val from = hostFragment()
        CommentRouter.openEditor(from, 1, "comment", "article", "A1", "")
        val intent = shadowOf(from.requireActivity()).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()

        editor.findViewById<View>(R.id.addEmoji).performClick()
        val panel = editor.findViewById<View>(R.id.emojiSelectorView)
        assertEquals(View.VISIBLE, panel.visibility)
        // single fails unless the panel holds exactly one shown ViewPager2.
        val pager = shownViews(panel, ViewPager2::class.java).single()
        // ViewPager2 keeps its own RecyclerView deeper inside, so requiring the panel as parent
        // picks the tab list alone.
        val groupTabs = shownViews(panel, RecyclerView::class.java).single { it.parent === panel }
        // Waits until the second tab's view holder exists before tapping it.
        api.awaitMain { idleFor(50); groupTabs.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        // Tab 1 moves the pager to page 1, the animals group's page.
        assertEquals(1, pager.currentItem)
        val dog = api.awaitMain {
            idleFor(50)
            // firstOrNull keeps the wait going until the dog emoji's image is laid out on that
            // page.
            shownViews(pager, ImageView::class.java).firstOrNull { it.contentDescription == "dog" }
        }
        dog.performClick()

        val pictures = editor.findViewById<RecyclerView>(R.id.pictureInputContainer)
        // Picking an emoji shows the picture list and puts exactly one item in it.
        assertEquals(View.VISIBLE, pictures.visibility)
        assertEquals(1, pictures.adapter!!.itemCount)
    }
}
