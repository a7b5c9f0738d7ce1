package com.netease.buff.topic.ui

import app.endpoints.OkResult
import com.netease.buff.account.network.UserRequest
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.network.response.TopicPostListResponse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addPost
import server.addTopic
import topic.request.TopicPostListRequest

/** Editing my post: the editor opens with the post's text, and publishing stores the new text on the server. */
@RunWith(RobolectricTestRunner::class)
class TopicPostModifyActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun editedTextReplacesThePostsText() {
        val me = api.signInApp("Writer")
        // The editor is for users with a Steam account: bind one and let the app fetch the profile again.
        me.steamId = "76561198000000001"
        api.execute(UserRequest())
        val post = api.state.addPost(api.state.addTopic("csgo", "Trading tips"), me, "Sell at dawn")
        val host = hostScreen()
        TopicPostModifyActivity.launch(host, loadPost(post.id))
        val editor = Robolectric.buildActivity(TopicPostModifyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitMain { idleFor(50); editor.editText.text.toString().takeIf { it == "Sell at dawn" } }
        editor.editText.setText("Sell at dusk")
        editor.findViewById<android.view.View>(R.id.publishButton).performClick()

        api.awaitMain { idleFor(50); post.content.takeIf { it == "Sell at dusk" } }
        api.awaitMain { editor.isFinishing.takeIf { it } }
    }

    /** The post as the post page holds it: fetched by the app and bound to its topic and author. */
    private fun loadPost(id: String): BuffTopicPost {
        val data = ((api.execute(TopicPostListRequest(id)) as OkResult<*>).data as TopicPostListResponse).data
        return data.items.single().toBuffTopicPost().also {
            BuffTopicPost.bindInfo(it, data.topicInfos, data.goodsInfos, data.userInfos, data.sellOrderInfos, data.auctionOrderInfos)
        }
    }
}
