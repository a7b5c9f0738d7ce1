/*
 * Drives the buy-order page end to end against the test server. A page is opened either through
 * the pending-orders list's change-price button or through BuyOrderRouter for a new order, its
 * fields are filled, and submit opens the pay page, whose confirm button pays. Assertions then
 * read the server's buy orders and wallet balances rather than the screen. BuyNow supplies a
 * signed-in buyer whose balance is the given amount. Taps are spaced by idleFor(600), and each
 * started activity is built by Robolectric from the intent the previous screen started.
 */
package com.netease.buff.buyOrder.ui

import android.app.Activity
import android.content.Intent
import app.listing.router.BuyOrderRouter
import com.netease.buff.buyOrder.view.BuyOrderGoodsItemFullWidthWithHeaderView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.enterPayPassword
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.payMethodRow
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.pay.PayActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BuyOrderRoutes
import server.ServerState
import java.math.BigDecimal

/**
 * Buy orders placed and repriced on the buy-order page (M2.8) and paid from the balance on the pay
 * page (W2.4): a changed price replaces the pending buy order; a new one is announced on the
 * router's channel; a price above the limit, or a buy order closed meanwhile, is refused and
 * nothing is paid.
 */
@RunWith(RobolectricTestRunner::class)
class BuyOrderActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun changingThePriceOfAPendingBuyOrderReplacesItAndPaysTheDifference() {
        // The wallet starts at 200.00, which the tests that pay nothing assert stays unchanged.
        val buyer = BuyNow(api, "200.00").buyer
        val goods = ak47()
        // Placed straight into the server map as a pending order, which the list will then show.
        val old = buyOrder(buyer, goods, "70.00", 2)

        val page = changePrice(goods)
        api.awaitText(page, goods.name)
        // The change-price page starts prefilled with the pending order's price and quantity.
        assertEquals(listOf("70.00", "2"), listOf(page.binding.price.text.toString(), page.binding.quantity.text.toString()))
        page.binding.price.setText("75")
        submit(page).binding.confirmButton.performClick()

        // takeIf turns false into null, so the wait keeps polling until the page finishes.
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(BuyOrderRoutes.BUY_ORDER_CANCELED, old.state)
        // Exactly one order may be on sale: the old one must be canceled, not left open beside the
        // new one.
        val placed = api.state.buyOrders.values.single { it.state == ServerState.STATE_ON_SALE }
        // The typed 75 comes back from the server as 75.00.
        assertEquals(listOf(buyer.id, goods.id, "75.00", 2), listOf(placed.buyerId, placed.goodsId, placed.price, placed.num))
        // The old buy order's 140.00 comes back, the new one's 150.00 is paid.
        assertEquals(BigDecimal("190.00"), api.state.wallets[buyer.id])
    }

    @Test
    fun aNewBuyOrderIsPaidAndAnnounced() {
        val buyer = BuyNow(api, "200.00").buyer
        val goods = ak47()
        val announced = mutableListOf<BuyOrderRouter.OptionTypeEvent>()
        // Main.immediate runs the collector on the main thread as soon as events are sent; it is
        // canceled in finally so collection never outlives the test.
        val collector = CoroutineScope(Dispatchers.Main.immediate)
        collector.launch { BuyOrderRouter.channel.collect { announced += it.event } }
        try {
            val page = create(goods)
            api.awaitText(page, goods.name)
            page.binding.price.setText("45.5")
            page.binding.quantity.setText("3")
            submit(page).binding.confirmButton.performClick()

            api.awaitMain { idleFor(100); announced.singleOrNull() }
            val placed = api.state.buyOrders.values.single()
            // 45.5 is stored as 45.50; three at 45.50 cost 136.50, leaving 200.00 - 136.50 = 63.50
            // in the wallet.
            assertEquals(listOf(buyer.id, goods.id, "45.50", 3, ServerState.STATE_ON_SALE),
                listOf(placed.buyerId, placed.goodsId, placed.price, placed.num, placed.state))
            // The event carries the goods id, its game and the new order's server id.
            assertEquals(BuyOrderRouter.OptionTypeEvent(goods.id, "csgo", placed.id), announced.single())
            assertEquals(BigDecimal("63.50"), api.state.wallets[buyer.id])
            // The buy-order page also finishes once the order is placed.
            api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        } finally {
            collector.cancel()
        }
    }

    @Test
    fun aWrongPayPasswordPaysNothingAndThePayPageStaysToTryAgain() {
        val buyer = BuyNow(api, "200.00").buyer
        // The server now requires this pay password before it pays.
        api.state.payPasswords[buyer.id] = "123456"
        val goods = ak47()
        val page = create(goods)
        api.awaitText(page, goods.name)
        page.binding.price.setText("45.5")
        page.binding.quantity.setText("1")
        val pay = submit(page)

        pay.binding.confirmButton.performClick()
        enterPayPassword("654321")
        // The refusal arrives as a toast, and the pay page stays open for a second attempt.
        assertEquals("The pay password is wrong", api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
        assertFalse(pay.isFinishing)
        assertEquals(emptyList<ServerState.BuyOrder>(), api.state.buyOrders.values.toList())

        // Spaces the retry past the half-second tap interval so the second confirm tap is not
        // dropped.
        idleFor(600)
        pay.binding.confirmButton.performClick()
        enterPayPassword("123456")
        api.awaitMain { idleFor(100); api.state.buyOrders.values.singleOrNull { it.state == ServerState.STATE_ON_SALE } }
        // One order of 45.50 paid from 200.00 leaves 154.50; the failed attempt charged nothing.
        assertEquals(BigDecimal("154.50"), api.state.wallets[buyer.id])
    }

    @Test
    fun aPriceAboveTheLimitIsRefusedBeforeThePayPage() {
        val buyer = BuyNow(api, "200.00").buyer
        val goods = ak47()
        val page = create(goods)
        api.awaitText(page, goods.name)
        // 120 is above the limit of 98.50 that the expected message names.
        page.binding.price.setText("120")
        page.binding.quantity.setText("1")

        idleFor(600)
        // Tapped directly instead of through submit, since no pay page is expected to start.
        page.binding.submit.performClick()

        assertEquals("The price may not be above 98.50", api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
        // No intent was started, so the pay page never opened.
        assertNull(shadowOf(page).nextStartedActivity)
        assertFalse(page.isFinishing)
        assertEquals(emptyList<ServerState.BuyOrder>(), api.state.buyOrders.values.toList())
        assertEquals(BigDecimal("200.00"), api.state.wallets[buyer.id])
    }

    @Test
    fun aChangedPriceIsRefusedOnceTheBuyOrderClosedMeanwhile() {
        val buyer = BuyNow(api, "200.00").buyer
        val goods = ak47()
        val old = buyOrder(buyer, goods, "70.00", 2)
        val page = changePrice(goods)
        api.awaitText(page, goods.name)
        page.binding.price.setText("75")
        val pay = submit(page)
        // Supplied in full before the buyer pays.
        old.doneNum = 2
        // The order closes after the pay page is already open, so the refusal comes from the pay
        // step.
        old.state = "done"

        pay.binding.confirmButton.performClick()

        assertEquals("The buy order is no longer open", api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast() })
        assertFalse(page.isFinishing)
        // Only the closed order remains; no replacement was created.
        assertEquals(listOf(old), api.state.buyOrders.values.toList())
        assertEquals(BigDecimal("200.00"), api.state.wallets[buyer.id])
    }

    @Test
    fun aChangedPriceTheBalanceCannotPaySaysWhyOnThePayPage() {
        // 75.00 is more than the 20.00 balance, and still more than 30.00 should the old order's
        // 10.00 be returned.
        val buyer = BuyNow(api, "20.00").buyer
        val goods = ak47()
        buyOrder(buyer, goods, "10.00", 1)
        val page = changePrice(goods)
        api.awaitText(page, goods.name)
        page.binding.price.setText("75")
        val pay = submit(page)

        assertEquals("Balance not enough", pay.payMethodRow("Balance").messageView.text.toString())
        // Balance must not be the selected method; with no selection at all, the assertion also
        // passes.
        assertNotEquals("Balance", pay.selectedPayMethod?.name)
    }

    /**
     * The first goods whose name starts with AK-47, in the server map's order.
     */
    private fun ak47(): ServerState.Goods = api.state.goods.values.first { it.name.startsWith("AK-47") }

    private fun buyOrder(buyer: ServerState.User, goods: ServerState.Goods, price: String, num: Int): ServerState.BuyOrder =
        ServerState.BuyOrder(api.state.newId("B"), goods.id, buyer.id, price, num).also { api.state.buyOrders[it.id] = it }

    /** Opens the pending buy orders as a link does and taps "change price" on the row of [goods]. */
    private fun changePrice(goods: ServerState.Goods): BuyOrderActivity {
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.BUY_ORDER.value))
        val list = Robolectric.buildActivity(BuyOrdersActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitText(list, goods.name)
        shownViews(list.window.decorView, BuyOrderGoodsItemFullWidthWithHeaderView::class.java)
            .single { it.assetView.nameView.text.toString() == goods.name }.assetView.actionButton.performClick()
        // start checks that the intent targets BuyOrderActivity before building it.
        return start(api.awaitMain { idleFor(100); shadowOf(list).nextStartedActivity })
    }

    /** Opens the buy-order page for [goods] as [BuyOrderRouter.startBuyOrder] does for a new buy order. */
    private fun create(goods: ServerState.Goods): BuyOrderActivity {
        val host = hostScreen()
        // The router starts the page from the host; the intent it started is taken next.
        BuyOrderRouter.startBuyOrder(host, goods.id, goods.game)
        return start(shadowOf(host).nextStartedActivity)
    }

    private fun start(intent: Intent): BuyOrderActivity {
        // A null component fails here with a mismatch rather than a null pointer.
        assertEquals(BuyOrderActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(BuyOrderActivity::class.java, intent).setup().get()
    }

    /** Taps the page's submit button and opens the pay page the flow starts. */
    private fun submit(page: BuyOrderActivity): PayActivity {
        // Taps closer than half a second to the last are dropped; the clock starts near zero.
        idleFor(600)
        page.binding.submit.performClick()
        val intent = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        assertEquals(PayActivity::class.java.name, intent.component?.className)
        // Waits another 600 after setup so the first confirm tap on the pay page is not dropped by
        // the tap interval.
        return Robolectric.buildActivity(PayActivity::class.java, intent).setup().get().also { idleFor(600) }
    }
}
