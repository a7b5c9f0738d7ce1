/*
 * Seeds one writer, two topics and one post under each, then opens the first topic's page from a
 * host screen. Only that topic's post may be listed, with its author in the same row. Tapping the
 * row must start TopicPostDetailActivity with the post's id in the "_arg" extra.
 */
package com.netease.buff.topic.ui

import app.listing.router.PostRouter
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.rowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addPost
import server.addTopic

/** A topic's page lists the posts published under it, with their authors, and a tap opens the post. */
@RunWith(RobolectricTestRunner::class)
class TopicDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun topicListsItsPostsAndATapOpensOne() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Trading tips")
        val post = api.state.addPost(topic, writer, "Sell at dawn")
        // A post under a second topic, so the missing "Paint it red" below shows the page keeps to
        // its own topic.
        api.state.addPost(api.state.addTopic("csgo", "Skin art"), writer, "Paint it red")
        val host = hostScreen()
        TopicDetailActivity.start(host, topic.id, null)
        val page = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // rowOf climbs to the RecyclerView row, so the author is looked for and the tap is sent
        // within that one post's row.
        val row = rowOf(api.awaitText(page, "Sell at dawn"))
        assertNull(findText(page, "Paint it red"))
        assertNotNull(findText(row, "Writer"))
        row.performClick()

        val opened = shadowOf(page).nextStartedActivity
        assertEquals(TopicPostDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(post.id, (opened.getSerializableExtra("_arg") as PostRouter.PostDetailArgs).getPostId())
    }
}
