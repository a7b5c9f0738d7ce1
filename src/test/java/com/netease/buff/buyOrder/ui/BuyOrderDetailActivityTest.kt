/*
 * Seeds one buy order of three with one already received, then opens the pending-orders list
 * through a buy-order entry. It taps the list's only row and builds the detail activity from the
 * intent that tap started. The detail's state, price and quantity texts are compared with strings
 * built from the app's own resources and PriceFormatter, so the expectations follow the resource
 * wording.
 */
package com.netease.buff.buyOrder.ui

import com.netease.buff.R
import com.netease.buff.buyOrder.view.BuyOrderGoodsItemFullWidthWithHeaderView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import price.PriceFormatter
import server.ServerState

/** A pending buy order's row opens its detail, which shows the goods, state, price and items received that the server holds. */
@RunWith(RobolectricTestRunner::class)
class BuyOrderDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun aPendingBuyOrderOpensItsDetail() {
        val buyer = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // doneNum 1 out of num 3 supplies the arguments 1 and 3 that the quantity line is expected
        // to show.
        val order = ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, "70.00", 3, doneNum = 1)
        api.state.buyOrders[order.id] = order

        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.BUY_ORDER.value))
        val list = Robolectric.buildActivity(BuyOrdersActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitText(list, goods.name)
        // single fails if the list shows anything other than this one row.
        shownViews(list.window.decorView, BuyOrderGoodsItemFullWidthWithHeaderView::class.java).single().performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(list).nextStartedActivity }
        // Checks that the row tap started the detail screen before building it.
        assertEquals(BuyOrderDetailActivity::class.java.name, intent.component?.className)
        val detail = Robolectric.buildActivity(BuyOrderDetailActivity::class.java, intent).setup().get()

        api.awaitText(detail, goods.name)
        // State, price and quantity are compared as one list, so a failure shows all three at
        // once.
        assertEquals(
            listOf(detail.getString(R.string.buy_order_detail_state_open), detail.getString(R.string.buy_order_detail_price, PriceFormatter.format(7000L)),
                detail.getString(R.string.buy_order_detail_quantity, 1, 3)),
            listOf(detail.binding.state.text.toString(), detail.binding.price.text.toString(), detail.binding.quantity.text.toString()))
    }
}
