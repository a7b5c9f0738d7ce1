package com.netease.buff.topic.ui

import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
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

/** The user page's posts tab lists the signed-in user's own passed posts; its filter switches to their rejected ones. */
@RunWith(RobolectricTestRunner::class)
class UserTopicPostTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun myPostsAreListedByReviewState() {
        val topic = api.state.addTopic("csgo", "Trading tips")
        api.state.addPost(topic, api.state.addUser("Writer", "10000000002"), "Not mine")
        val me = api.signInApp("Poster")
        api.state.addPost(topic, me, "Sell at dawn")
        api.state.addPost(topic, me, "Spam link").state = "2"

        val page = hostScreen()
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, TopicRouter.topicsFragment()).commitNow()

        api.awaitText(page, "Sell at dawn")
        idleFor(500)
        assertNull(findText(page, "Not mine"))
        assertNull(findText(page, "Spam link"))

        page.findViewById<android.view.View>(R.id.filterBarDropDown1).performClick()
        idleFor()
        findText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, page.getString(res.Strings.topicPostRejected))!!.performClick()

        api.awaitText(page, "Spam link")
        api.awaitMain { idleFor(100); Unit.takeIf { findText(page, "Sell at dawn") == null } }
    }
}
