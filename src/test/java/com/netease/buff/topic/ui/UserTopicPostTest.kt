/*
 * Mounts the topics fragment from TopicRouter into a host screen and compares what it lists with
 * posts seeded straight into the server state. One test switches the filter bar's dropdown to the
 * rejected entry, which is shown in a popup window. The other test opens a row's more menu and
 * deletes a post. The After hook signs the user out after every test.
 */
package com.netease.buff.topic.ui

import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import router.TopicRouter
import server.addPost
import server.addTopic

/** The user page's posts tab lists the signed-in user's own passed posts; its filter switches to their rejected ones; a row's menu deletes a post. */
@RunWith(RobolectricTestRunner::class)
class UserTopicPostTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun myPostsAreListedByReviewState() {
        val topic = api.state.addTopic("csgo", "Trading tips")
        // Another user's post is the negative case: it must not show on the signed-in user's tab.
        api.state.addPost(topic, api.state.addUser("Writer", "10000000002"), "Not mine")
        val me = api.signInApp("Poster")
        api.state.addPost(topic, me, "Sell at dawn")
        // State "2" is set on the stored post after it is created, and this post is expected only
        // after the filter switch.
        api.state.addPost(topic, me, "Spam link").state = "2"

        val page = hostScreen()
        // commitNow adds the fragment synchronously, so its views exist before the waits below.
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, TopicRouter.topicsFragment()).commitNow()

        api.awaitText(page, "Sell at dawn")
        idleFor(500)
        // findText gives null when no view shows the text, so these lines assert absence.
        assertNull(findText(page, "Not mine"))
        assertNull(findText(page, "Spam link"))

        page.findViewById<android.view.View>(R.id.filterBarDropDown1).performClick()
        idleFor()
        // The dropdown's choices live in a popup window, not in the activity's views, so the text
        // is looked up in Robolectric's latest popup.
        findText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, page.getString(res.Strings.topicPostRejected))!!.performClick()

        api.awaitText(page, "Spam link")
        // Waits until the first post has left the list, not only until the rejected one appears.
        api.awaitMain { idleFor(100); Unit.takeIf { findText(page, "Sell at dawn") == null } }
    }

    @Test
    fun aRowsMenuDeletesMyPost() {
        val topic = api.state.addTopic("csgo", "Trading tips")
        val me = api.signInApp("Poster")
        val post = api.state.addPost(topic, me, "Sell at dawn")
        api.state.addPost(topic, me, "Buy at noon")
        val page = hostScreen()
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, TopicRouter.topicsFragment()).commitNow()
        // The older post is the second row, below the first screen.
        api.awaitText(page, "Buy at noon")
        page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list).scrollBy(0, 300)

        rowOf(api.awaitText(page, "Sell at dawn")).findViewById<android.view.View>(R.id.more).performClick()
        idleFor()
        // The menu text may sit in a child view that has no listener.
        var delete: android.view.View = findText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, page.getString(R.string.post_action_delete))!!
        // Climbs through the parents until one takes clicks; the cast to View fails if no View
        // ancestor has a listener.
        while (!delete.hasOnClickListeners()) delete = delete.parent as android.view.View
        delete.performClick()

        // The delete has reached the server once the stored post's state becomes "2"; after that
        // the row must go while the other post stays.
        api.awaitMain { idleFor(50); post.state.takeIf { it == "2" } }
        api.awaitMain { idleFor(50); Unit.takeIf { findText(page, "Sell at dawn") == null } }
        api.awaitText(page, "Buy at noon")
    }
}
