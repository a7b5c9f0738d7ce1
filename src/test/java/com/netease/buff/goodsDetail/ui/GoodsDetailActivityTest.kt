/*
 * Checks that the goods detail router opens on the tapped item of a list. The test turns two CS
 * listings from the server state into app models, opens the router on the second one, and waits
 * for its price among the shown texts. It then checks that the other listing's price is not shown.
 */
package com.netease.buff.goodsDetail.ui

import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.hostScreen
import org.junit.Assert.assertEquals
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

/** The item detail, opened by the goods detail router on one item of a list, shows that item's price. */
@RunWith(RobolectricTestRunner::class)
class GoodsDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun itemDetailShowsTheTappedItem() {
        val csgo = api.state.sellOrders.values.filter { api.state.goods.getValue(it.goodsId).game == "csgo" }
        val listing = csgo.first()
        // Substring checks would confuse prices where one is contained in the other, such as 1.5
        // and 11.50, so the second listing's price must be neither inside the first's nor contain
        // it.
        val other = csgo.first { it.price !in listing.price && listing.price !in it.price }
        val items = listOf(other, listing).map {
            // Writes the server's JSON shape of the order and decodes it into the app's SellOrder,
            // the same path a response takes.
            val sellOrder = FormEncoder.fromJson(Json.write(Shapes.sellOrder(api.state, it)), SellOrder::class.java) as SellOrder
            GoodsDetailItem.fromSellOrder(sellOrder, OriginPage.SELLING_LIST)
        }
        val host = hostScreen()
        // The tapped listing is second in the list, so showing it proves the detail follows the
        // asset id and not the list's first item.
        GoodsDetailRouter.open(host, items[1].assetInfo.assetId, items, gameId = "csgo")
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        try {
            api.awaitMain { idleFor(50); shownTexts(screen.window.decorView).firstOrNull { listing.price in it } }
        } catch (e: AssertionError) {
            // On a timeout the failure lists every shown text, to show what the screen held
            // instead.
            throw AssertionError("no price ${listing.price} among ${shownTexts(screen.window.decorView)}", e)
        }
        assertEquals(null, shownTexts(screen.window.decorView).firstOrNull { other.price in it })
    }
}
