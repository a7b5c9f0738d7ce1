package com.netease.buff.market_goods.ui.goodsSelling

import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** The goods page opens on its on-sale tab, which lists the goods' sell orders from the server. */
@RunWith(RobolectricTestRunner::class)
class MarketSingleGoodsSellingTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun onSaleTabListsTheSellOrders() {
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val cheapest = api.state.onSale(goods.id).minOf { BigDecimal(it.price) }.stripTrailingZeros().toPlainString()
        val host = hostScreen()
        MarketGoodsRouter.launchActivity(host, goods.id, gameId = null, initGoodsInfo = null)
        val page = Robolectric.buildActivity(MarketGoodsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        try {
            api.awaitMain { idleFor(100); shownTexts(page.window.decorView).firstOrNull { cheapest in it } }
        } catch (e: AssertionError) {
            throw AssertionError("no price $cheapest among ${shownTexts(page.window.decorView)}", e)
        }
    }
}
