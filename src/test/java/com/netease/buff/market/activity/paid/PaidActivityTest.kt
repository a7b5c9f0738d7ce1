/*
 * Builds a P2P purchase on the test server, pays it on the pay page and follows the app into
 * PaidActivity. Robolectric only records a started activity as an intent, so the test builds
 * PaidActivity from that intent itself. The checks cover the server's order, the BuyNow helper's
 * record of purchases, the page's message and the intent its order button starts.
 */
package com.netease.buff.market.activity.paid

import android.view.View
import android.widget.TextView
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.signOutApp
import order.OrderMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState

/**
 * Paying for a listing the buyer and seller trade by hand (P2P) opens the paid page: it tells the
 * buying page the listing is bought and leads to the new order.
 */
@RunWith(RobolectricTestRunner::class)
class PaidActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun aP2pPurchaseOpensThePaidPageWhichLeadsToTheOrder() {
        val buy = BuyNow(api, balance = "500.00")
        val onSale = buy.listing()
        // This is a separate listing whose mode is MANUAL_P2P. It copies the on-sale listing's
        // goods, seller and price but takes fresh ids from newId.
        val listing = ServerState.SellOrder(buy.state.newId("S"), onSale.goodsId, onSale.sellerId, onSale.price, buy.state.newId("A"), mode = OrderMode.MANUAL_P2P.value)
        buy.state.sellOrders[listing.id] = listing

        val payPage = buy.buy(listing, OrderMode.MANUAL_P2P)
        payPage.binding.confirmButton.performClick()
        // nextStartedActivity hands out each started intent once, so this poll drops any intent
        // not for PaidActivity and keeps waiting.
        val intent = buy.await { shadowOf(buy.host).nextStartedActivity?.takeIf { it.component?.className == PaidActivity::class.java.name } }
        val paid = Robolectric.buildActivity(PaidActivity::class.java, intent).setup().get()

        // single fails on zero or several orders for this buyer, so the payment must create
        // exactly one.
        val order = buy.state.orders.values.single { it.buyerId == buy.buyer.id }
        assertEquals(listing.id, order.sellOrderId)
        assertEquals(listOf(listing.id), buy.purchased)
        assertEquals(paid.getString(R.string.paid_message, 1), paid.findViewById<TextView>(R.id.message).text.toString())
        paid.findViewById<View>(R.id.viewOrder).performClick()
        val detail = shadowOf(paid).nextStartedActivity
        assertEquals("com.netease.buff.order.history.ui.OrderHistoryDetailActivity", detail.component!!.className)
        assertEquals(order.id, (detail.getSerializableExtra("_arg") as OrderDetailNavigator.Args).id)
        assertTrue(paid.isFinishing)
    }
}
