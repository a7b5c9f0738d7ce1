/*
 * Checks that the messages screen lists comments others left on the signed-in user's posts. Three
 * comments are seeded and only the fan's comment on the user's own post is expected. The user's
 * own reply and a comment on the fan's post must not appear.
 */
package com.netease.buff.messenger.ui

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.addComment
import server.addPost
import server.addTopic

/** The messages screen lists the comments others left on the user's posts, as the server has them. */
@RunWith(RobolectricTestRunner::class)
class MessengerActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun commentsTabListsOthersCommentsOnMyPosts() {
        val me = api.signInApp("Me")
        val fan = api.state.addUser("Fan", "10000000005")
        val topic = api.state.addTopic("csgo", "Skins")
        val mine = api.state.addPost(topic, me, "My knife collection")
        api.state.addComment("topic_post", mine.id, fan, "Nice knives")
        // The user's own reply on the post must not be listed.
        api.state.addComment("topic_post", mine.id, me, "Thanks")
        // A comment on someone else's post must not be listed either.
        api.state.addComment("topic_post", api.state.addPost(topic, fan, "Fan's post").id, fan, "Not for me")

        // Built without an intent, so the screen opens on its default list.
        val screen = Robolectric.buildActivity(MessengerActivity::class.java).setup().get()

        api.awaitText(screen, "Nice knives")
        api.awaitText(screen, "Fan")
        api.awaitText(screen, "My knife collection")
        // findText returns null when no shown view has the text, so these assert absence.
        assertNull(findText(screen, "Thanks"))
        assertNull(findText(screen, "Not for me"))
    }
}
