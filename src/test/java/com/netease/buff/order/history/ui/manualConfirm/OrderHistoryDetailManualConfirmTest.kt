package com.netease.buff.order.history.ui.manualConfirm

import android.view.View
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.market.activity.sellHistory.SellHistoryActivity
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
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
import com.netease.buff.testing.idleFor
import org.robolectric.shadows.ShadowDialog
import com.netease.buff.core.model.jumper.Entry
import launcher.EntryLauncher
import server.manualConfirmOrders

/**
 * The detail of an order the seller confirms by hand opens on its manual-confirmation page (from its
 * row in the sales), which shows the progress and the step due for the side viewing it; the step's
 * button confirms it. A dispute link opens the same page.
 */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryDetailManualConfirmTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theSalesRowOpensTheStepToSendTheItemThenTheSettlement() {
        val order = manualOrder(sellerSide = true)
        val page = openFromTheSalesRow(order)

        api.awaitText(page, ManualConfirmRoutes.WAITING_TEXT)
        api.awaitText(page, ManualConfirmRoutes.SELLER_STEP)
        api.awaitText(page, "Send the trade offer on Steam, then confirm it here")
        api.awaitText(page, page.getString(R.string.order_refresh_steam_info))
        assertNull(findText(page, ManualConfirmRoutes.BUYER_STEP))

        // The step's button confirms it on the server; the page then shows the buyer's turn and the seller's settlement.
        api.awaitText(page, ManualConfirmRoutes.SELLER_BUTTON).performClick()
        api.awaitText(page, ManualConfirmRoutes.SENT_TEXT)
        api.awaitText(page, ManualConfirmRoutes.SETTLE_STEP)
        assertNull(findText(page, ManualConfirmRoutes.SELLER_BUTTON))
    }

    @Test
    fun aDisputeLinkOpensTheOrdersManualConfirmation() {
        val order = manualOrder(sellerSide = false)
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.P2P_DISPUTE_DETAIL.value, params = """{"bill_order_id":"${order.id}"}"""))
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, ManualConfirmRoutes.WAITING_TEXT)
        api.awaitText(page, ManualConfirmRoutes.BUYER_STEP)
    }

    @Test
    fun theBuyerConfirmsReceiptThroughItsAlert() {
        val order = manualOrder(sellerSide = false)
        ManualConfirmRoutes.sent(api.state) += order.id
        val page = openAsTheRowsDo(order, OrderDetailNavigator.Mode.BUY)
        api.awaitText(page, ManualConfirmRoutes.BUYER_BUTTON).performClick()

        val alert = api.awaitMain { idleFor(); ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        findText(alert.window!!.decorView, ManualConfirmRoutes.RECEIPT_ALERT)!!
        findText(alert.window!!.decorView, "Confirm")!!.performClick()
        api.awaitMain { idleFor(); order.takeIf { it.state == "success" } }
    }

    /** A paid order confirmed by hand between the signed-in user and the Seller; the user sells it when [sellerSide]. */
    private fun manualOrder(sellerSide: Boolean): ServerState.Order {
        val user = api.signInApp()
        val other = api.state.users.values.first { it.nickname == "Seller" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val (buyer, seller) = if (sellerSide) other to user else user to other
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer.id, seller.id, "75.00", ServerState.ORDER_PAID)
        api.state.orders[order.id] = order
        api.state.manualConfirmOrders += order.id
        return order
    }

    /** The page that the row of [order] in the user's sales opens. */
    private fun openFromTheSalesRow(order: ServerState.Order): OrderHistoryDetailActivity {
        val host = hostScreen()
        SellHistoryActivity.launch(host)
        val sales = Robolectric.buildActivity(SellHistoryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val name = api.awaitText(sales, api.state.goods.getValue(order.goodsId).name)
        generateSequence<View>(name) { it.parent as? View }.first { it is GoodsItemFullWidthWithHeaderView }.performClick()
        return Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, api.awaitMain { idleFor(); shadowOf(sales).nextStartedActivity }).setup().get()
    }

    /** The manual-confirmation page of [order], as the order rows open an order confirmed by hand. */
    private fun openAsTheRowsDo(order: ServerState.Order, mode: OrderDetailNavigator.Mode): OrderHistoryDetailActivity {
        val host = hostScreen()
        OrderDetailNavigator.open(host, order.id, "730", mode = mode, confirmMode = OrderDetailNavigator.ConfirmMode.MANUAL_CONFIRM)
        return Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }
}
