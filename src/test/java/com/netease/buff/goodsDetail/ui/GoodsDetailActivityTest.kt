package com.netease.buff.goodsDetail.ui

import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.hostScreen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import origin.OriginPage
import server.Json
import server.Shapes
import ui.dialog.FormEncoder

/** The item detail of a sell order, opened by the goods detail router, shows the listing's price (the pager offers no actions). */
@RunWith(RobolectricTestRunner::class)
class GoodsDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun itemDetailShowsTheItem() {
        val listing = api.state.sellOrders.values.first { api.state.goods.getValue(it.goodsId).game == "csgo" }
        val sellOrder = FormEncoder.fromJson(Json.write(Shapes.sellOrder(api.state, listing)), SellOrder::class.java) as SellOrder
        val host = hostScreen()
        GoodsDetailRouter.open(host, sellOrder.assetInfo.assetId, listOf(GoodsDetailItem.fromSellOrder(sellOrder, OriginPage.SELLING_LIST)), gameId = "csgo")
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        try {
            api.awaitMain { idleFor(50); shownTexts(screen.window.decorView).firstOrNull { listing.price in it } }
        } catch (e: AssertionError) {
            throw AssertionError("no price ${listing.price} among ${shownTexts(screen.window.decorView)}", e)
        }
    }
}
