package com.netease.buff.order.history.ui.manualConfirm

import app.listing.router.OrderDetailNavigator
import com.netease.buff.order.history.ui.OrderHistoryDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.findText
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ManualConfirmRoutes
import server.ServerState
import server.manualConfirmOrders

/** The detail of an order the seller confirms by hand opens on its manual-confirmation page, which shows the progress and the step due for the side viewing it. */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryDetailManualConfirmTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theSellerSeesTheProgressAndTheStepToSendTheItem() {
        val seller = api.signInApp()
        val buyer = api.state.users.values.first { it.nickname == "Seller" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer.id, seller.id, "75.00", ServerState.ORDER_PAID)
        api.state.orders[order.id] = order
        api.state.manualConfirmOrders += order.id

        // As the order rows open an order confirmed by hand.
        val host = hostScreen()
        OrderDetailNavigator.open(host, order.id, "730", mode = OrderDetailNavigator.Mode.SELL, confirmMode = OrderDetailNavigator.ConfirmMode.MANUAL_CONFIRM)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, ManualConfirmRoutes.WAITING_TEXT)
        api.awaitText(page, ManualConfirmRoutes.SELLER_STEP + "\nSend the trade offer on Steam, then confirm it here")
        assertNull(findText(page, ManualConfirmRoutes.BUYER_STEP))
    }
}
