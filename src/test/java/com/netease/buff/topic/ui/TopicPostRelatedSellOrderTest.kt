/*
 * Seeds a user, a topic that allows sell orders and a post naming two csgo sell orders. It then
 * walks from the topic page to the post page, the related-orders list and the goods detail. Each
 * screen is built from the intent that the screen before it started. Along the way it checks that
 * the intent's serialized args carry the post id and that the list shows exactly the named goods.
 */
package com.netease.buff.topic.ui

import app.listing.router.PostRouter
import com.netease.buff.comment_reply.ui.view.RelatedSellOrdersView
import com.netease.buff.goodsDetail.ui.GoodsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addPost
import server.addTopic

/** The sell orders a post names open from the post's page as a list of those items, and a tapped one opens its detail. */
@RunWith(RobolectricTestRunner::class)
class TopicPostRelatedSellOrderTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun postsSellOrdersAreListedAndOpenTheirDetail() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Trading tips", allowSellOrder = true)
        // Takes the first two seeded sell orders whose goods belong to csgo; take(2) gives fewer
        // if fewer exist, and the card wait below looks for exactly two.
        val named = api.state.sellOrders.values.filter { api.state.goods.getValue(it.goodsId).game == "csgo" }.take(2)
        // sellOrderIds is set on the stored post right after addPost, so the post page finds them
        // when it loads from the server.
        val postId = api.state.addPost(topic, writer, "Two bargains today").also { it.sellOrderIds = named.map { order -> order.id } }.id
        val host = hostScreen()
        TopicDetailActivity.start(host, topic.id, null)
        val topicPage = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        rowOf(api.awaitText(topicPage, "Two bargains today")).performClick()
        val post = Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(topicPage).nextStartedActivity).setup().get()
        // Searches the post's whole window for the first RelatedSellOrdersView, idling between
        // searches so loading can move on.
        val group = api.awaitMain { idleFor(100); shownViews(post.window.decorView, RelatedSellOrdersView::class.java).firstOrNull() }
        // The same 600 ms pause comes before taps throughout these tests, so that the click is not
        // ignored as a quick repeat.
        idleFor(600)
        group.performClick()
        val intent = shadowOf(post).nextStartedActivity
        assertEquals(TopicPostRelatedSellOrderActivity::class.java.name, intent.component?.className)
        // The router passes RelatedSellOrderArgs as a Serializable under "_arg", and the post id
        // must survive that trip.
        assertEquals(postId, (intent.getSerializableExtra("_arg") as PostRouter.RelatedSellOrderArgs).getPostId())
        val list = Robolectric.buildActivity(TopicPostRelatedSellOrderActivity::class.java, intent).setup().get()

        // Two cards match the two named orders, and names are compared as sets, so the order of
        // the cards does not matter.
        val cards = api.awaitMain { idleFor(100); shownCards(list.window.decorView).takeIf { it.size == 2 } }
        assertEquals(named.map { api.state.goods.getValue(it.goodsId).name }.toSet(), cards.map { it.nameText }.toSet())
        idleFor(600)
        cards.first().performClick()
        idleFor()
        // The list card's tap must start GoodsDetailActivity.
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }
}
