/*
 * Drives the app end to end against the rule's fake API server. It seeds a user, a topic and a
 * post that names two goods of one game, then walks from the topic page to the post page, on to
 * the related-goods list, and finally to a goods page. Each screen is built from the intent the
 * screen before it started, so the steps must run in this order. The idle calls between steps let
 * taps and loads settle.
 */
package com.netease.buff.discovery.finder.ui.activity

import com.netease.buff.news.ui.view.RelatedGoodsView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.shownViews
import com.netease.buff.topic.ui.TopicDetailActivity
import com.netease.buff.topic.ui.TopicPostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addPost
import server.addTopic

/** The goods a post names open from the post's page as a grid of those goods, and a tapped one opens its market page. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryFinderRelatedGoodsTest {

    /**
     * Each test gets its own server state through this rule, and everything the screens load comes
     * from what the test adds to api.state.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun postsGoodsAreListedAndOpenTheirMarketPage() {
        val writer = api.state.addUser("Writer", "10000000002")
        val topic = api.state.addTopic("csgo", "Skins I like")
        // Takes the first two of the server's seeded goods for the game. With fewer than two, the
        // later wait for exactly two cards would never be met.
        val named = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        // Setting these goods ids on the post is what gives the post page a related-goods view to
        // show.
        api.state.addPost(topic, writer, "Two skins to watch").goodsIds = named.map { it.id }
        val host = hostScreen()
        TopicDetailActivity.start(host, topic.id, null)
        // Robolectric does not start activities on its own, so the intent the host recorded is
        // built into the topic page by hand.
        val topicPage = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        rowOf(api.awaitText(topicPage, "Two skins to watch")).performClick()
        val post = Robolectric.buildActivity(TopicPostDetailActivity::class.java, shadowOf(topicPage).nextStartedActivity).setup().get()
        // Polls on the main thread until a related-goods view is shown, because the post and its
        // goods load asynchronously.
        val group = api.awaitMain { idleFor(100); shownViews(post.window.decorView, RelatedGoodsView::class.java).firstOrNull() }
        idleFor(600)
        group.performClick()
        val intent = shadowOf(post).nextStartedActivity
        assertEquals(DiscoveryFinderRelatedGoodsActivity::class.java.name, intent.component?.className)
        val list = Robolectric.buildActivity(DiscoveryFinderRelatedGoodsActivity::class.java, intent).setup().get()

        // takeIf returns null for any count other than 2, so the poll goes on until both named
        // goods are cards.
        val cards = api.awaitMain { idleFor(100); shownCards(list.window.decorView).takeIf { it.size == 2 } }
        // The cards are compared as sets, so their order in the list is not checked.
        assertEquals(named.map { it.name }.toSet(), cards.map { it.nameText }.toSet())
        idleFor(600)
        cards.first().performClick()
        idleFor()
        // The market goods screen is checked by its class name as a string, not by a class
        // reference.
        assertEquals("com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity", shadowOf(list).nextStartedActivity.component?.className)
    }
}
