package com.netease.buff.comment_reply.ui.activity

import android.content.Intent
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownCards
import com.squareup.moshi.Types
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import router.CommentAndReplyRouter
import server.Shapes
import ui.dialog.FormEncoder

/** The sell orders a comment carries are listed as cards of their goods. */
@RunWith(RobolectricTestRunner::class)
class CommentRelatedSellOrderActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun commentsSellOrdersAreListedAsCards() {
        val seller = api.state.addUser("Seller", "10000000006")
        val goods = api.state.goods.values.filter { it.game == "csgo" }.take(2)
        // The orders as a comment's answer carries them: each with its goods.
        val orders = goods.map { g ->
            val order = api.state.addSellOrder(g.id, seller.id, "12.50")
            (FormEncoder.fromJson(FormEncoder.encode(Shapes.sellOrder(api.state, order)), SellOrder::class.java) as SellOrder).apply {
                this.goods = FormEncoder.fromJson(FormEncoder.encode(Shapes.goodsSummary(api.state, g)), Goods::class.java) as Goods
            }
        }
        val json = FormEncoder.toJson(orders, Types.newParameterizedType(List::class.java, SellOrder::class.java))
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentRelatedSellOrderActivity::class.java)
            .putExtra("_arg", CommentAndReplyRouter.RelatedSellOrderArgs("C1", null, json))

        val screen = Robolectric.buildActivity(CommentRelatedSellOrderActivity::class.java, intent).setup().get()

        val cards = api.awaitMain { idleFor(100); shownCards(screen.window.decorView).takeIf { it.size == 2 } }
        assertEquals(goods.map { it.name }.toSet(), cards.map { it.nameText.toString() }.toSet())
    }
}
