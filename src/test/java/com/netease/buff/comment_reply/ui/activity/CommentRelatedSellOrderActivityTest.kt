/*
 * Seeds an article whose comment carries the ids of two sell orders on different csgo goods. The
 * test opens the article through NewsRouter, brings up its comments and taps the comment's goods
 * line. That line lists the goods names joined by newlines. The tap starts
 * CommentRelatedSellOrderActivity, which the test builds from the started intent, and its cards
 * must show the same two names.
 */
package com.netease.buff.comment_reply.ui.activity

import android.view.View
import com.netease.buff.R
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.news.ui.activity.NewsDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.settlePagers
import com.netease.buff.testing.shownCards
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.addArticle
import server.addComment

/** The goods line of an article's comment opens the sell orders the comment carries, listed as cards of their goods. */
@RunWith(RobolectricTestRunner::class)
class CommentRelatedSellOrderActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun commentsGoodsLineListsItsSellOrders() {
        val writer = api.state.addUser("Writer", "10000000002")
        val article = api.state.addArticle("Knife market weekly")
        // distinctBy on goodsId keeps the two orders on different goods, so the two names and
        // cards can be told apart. Fewer than two matching orders would leave the card-count check
        // below unmet.
        val orders = api.state.sellOrders.values.filter { api.state.goods.getValue(it.goodsId).game == "csgo" }
            .distinctBy { it.goodsId }.take(2)
        val names = orders.map { api.state.goods.getValue(it.goodsId).name }
        api.state.addComment("article", article.id, writer, "These two").sellOrderIds = orders.map { it.id }
        val host = hostScreen()
        NewsRouter.open(host, article.id)
        val page = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        (api.awaitText(page, page.getString(R.string.comment)).parent as View).performClick()
        settlePagers(page.window.decorView)

        // The goods line shows both names, one per line, in the orders' order.
        val goodsLine = api.awaitText(page, names.joinToString("\n"))
        // Waits 600 ms so the tap comes more than half a second after the previous one.
        idleFor(600)
        goodsLine.performClick()
        val list = Robolectric.buildActivity(CommentRelatedSellOrderActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()

        val cards = api.awaitMain { idleFor(100); shownCards(list.window.decorView).takeIf { it.size == 2 } }
        // Compared as sets, so the order of the cards is not checked.
        assertEquals(names.toSet(), cards.map { it.nameText.toString() }.toSet())
    }
}
