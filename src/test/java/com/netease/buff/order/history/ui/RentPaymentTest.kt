/*
 * Drives the rent-in order detail from the lessee's side against the in-test server. One test
 * cancels a payment already under way through the detail's more menu. The other renews a running
 * lease through a days dialog and the pay screen. Both tests seed their data with rentIn: a
 * listing with rent terms, a delivered order on it and a 3-day lease. Both open the page with
 * openDetail, which waits for a text that proves the expected state has loaded. The assertions
 * then read the server objects the tests hold (order, listing, rent, wallet), not only the screen.
 */
package com.netease.buff.order.history.ui

import android.view.View
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import androidx.appcompat.app.AlertDialog
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import server.RentPayRoutes
import server.ServerState

/**
 * A rent order's payment from the lessee's side: the payment under way outside the wallet is
 * cancelled from the order's menu, which closes the order and offers the listing again; a running
 * lease is renewed by the days picked, paid from the wallet.
 */
@RunWith(RobolectricTestRunner::class)
class RentPaymentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun lesseeCancelsTheWeChatPaymentOfARent() {
        val (order, listing) = rentIn()
        // The payment is started on the server before the page opens, so the detail loads with a
        // payment under way and its menu offers to cancel it.
        RentPayRoutes.startPayment(api.state, order, "11")
        val page = openDetail(order, "WeChat")
        val cancel = page.getString(R.string.order_detail_menu_cancel_payment)

        // menu opens the popup anew on each call; the !! fails the test at once if the cancel
        // entry is missing.
        findText(menu(page), cancel)!!.performClick()

        // The first wait only ensures some toast has appeared; the next line checks that it is the
        // cancellation message.
        api.awaitMain { idleFor(); ShadowToast.getTextOfLatestToast() }
        assertEquals(page.getString(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast())
        // The menu is reopened on every round until the cancel entry is gone, which shows that the
        // page reloaded after the cancellation.
        api.awaitMain { idleFor(); page.takeIf { findText(menu(it), cancel) == null } }
        assertEquals(RentPayRoutes.ORDER_PAYMENT_CLOSED, order.state)
        // Closing the order's payment puts the listing it came from back on sale.
        assertEquals(ServerState.STATE_ON_SALE, listing.state)
    }

    @Test
    fun lesseeRenewsTheLeaseByTheDaysPicked() {
        val (order, _) = rentIn()
        // The asserted figures follow from this balance: the lease goes from 3 days to 5, and 2
        // days at 1.50 cost 3.00, so 50.00 becomes 47.00.
        api.state.wallets[order.buyerId] = BigDecimal("50.00")
        val page = openDetail(order, "Return")

        api.awaitText(page, page.getString(R.string.order_detail_action_renew)).performClick()
        idleFor()
        val days = ShadowDialog.getLatestDialog() as AlertDialog
        // The item at position 1 of the days list is picked; after it the page is expected to
        // start the pay screen.
        days.listView.performItemClick(null, 1, 1)
        val intent = api.awaitMain { idleFor(50); shadowOf(page).nextStartedActivity }
        assertEquals(PayActivity::class.java.name, intent.component?.className)
        val payPage = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        // The pay screen gets 600 ms of main-looper time before its confirm button is pressed.
        idleFor(600)
        payPage.binding.confirmButton.performClick()

        val rent = api.state.rents.getValue(order.id)
        // The renewal reaches the server asynchronously, so the wait polls the lease until its
        // days read 5.
        api.awaitMain { idleFor(); rent.takeIf { it.days == 5 } }
        assertEquals(BigDecimal("47.00"), api.state.wallets[order.buyerId])
    }

    /** A signed-in lessee (with a Steam account) renting the Seller's listing for 3 days, delivered: the order and the listing. */
    private fun rentIn(): Pair<ServerState.Order, ServerState.SellOrder> {
        val user = api.signInApp().also { it.steamId = "76561198000000001" }
        val lessor = api.state.users.values.first { it.nickname == "Seller" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // The listing carries rent terms so the order can be tied to it; the cancel test then
        // checks that this listing is back on sale.
        val listing = api.state.addSellOrder(goods.id, lessor.id, "100.00").also { it.rent = ServerState.RentTerms("1.50", 1, 8, "100.00") }
        val order = ServerState.Order(api.state.newId("R"), listing.id, goods.id, user.id, lessor.id, "4.50", "success")
        api.state.orders[order.id] = order
        // The lease is keyed by the order id, and the renewal test reads it back by that key.
        api.state.rents[order.id] = ServerState.Rent(order.id, "1.50", 3, "100.00")
        return order to listing
    }

    /** The "more" menu of [page], opened with its button. */
    private fun menu(page: OrderHistoryDetailActivity): View {
        page.findViewById<View>(R.id.moreButton).performClick()
        idleFor()
        // The popup is found through the application shadow's latest popup window, not through the
        // page's views.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /** The rent-in order detail as the order router opens it, once it shows [text]. */
    private fun openDetail(order: ServerState.Order, text: String): OrderHistoryDetailActivity {
        val host = hostScreen()
        OrderDetailNavigator.open(host, order.id, "730", mode = OrderDetailNavigator.Mode.RENT_IN)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The text to wait for differs by case: the payment method while a payment is under way,
        // "Return" for a running lease.
        api.awaitText(page, text)
        return page
    }
}
