package com.netease.buff.order.history.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.store.delivery.rentedOut
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.DeliveryRoutes
import server.ServerState
import java.math.BigDecimal
import java.time.Duration

/**
 * From the detail of a rented-in order the lessee returns the item or buys it out, and the server's lease follows; from
 * the detail of a rented-out order waiting for delivery the lessor delivers it, and the detail reloads with the offer sent.
 */
@RunWith(RobolectricTestRunner::class)
class RentOrderActionsTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun lesseeReturnsTheItemAfterConfirming() {
        val rent = rentIn()
        val page = openDetail(rent)

        api.awaitText(page, "Return").performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        api.awaitMain { idle(); rent.takeIf { it.state == ServerState.RENT_RETURNING } }
        awaitActionsGone(page)
    }

    @Test
    fun lesseeBuysTheItemOutAndTheLessorGetsTheDeposit() {
        val rent = rentIn()
        val lessor = api.state.users.values.first { it.nickname == "Seller" }
        val before = api.state.wallets[lessor.id] ?: BigDecimal.ZERO
        val page = openDetail(rent)

        api.awaitText(page, "Buy out").performClick()

        awaitActionsGone(page)
        assertEquals(ServerState.RENT_BOUGHT_OUT, rent.state)
        assertEquals(before + BigDecimal("100.00"), api.state.wallets[lessor.id])
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun lessorDeliversFromTheRentOrdersPage() {
        val lessor = api.signInApp()
        val (goods, order) = rentedOut(api.state, lessor)
        // An offer waits for the lessor's purchase in another game, which the one-game rent page has no game icon to badge.
        val other = api.state.goods.values.first { it.game == "dota2" }
        val bought = ServerState.Order(api.state.newId("O"), api.state.onSale(other.id).first().id, other.id, lessor.id, order.buyerId, "10.00", ServerState.ORDER_PAID)
        api.state.orders[bought.id] = bought
        DeliveryRoutes.book(api.state).sent[bought.id] = api.state.newId("T")
        // The launch config an earlier start fetched, with the rent-out history in the "Me" tab's grid.
        api.execute(AppConfigRequest())
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        val tile = api.awaitText(main, "Rented out")
        api.awaitMain { idle(); main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).findViewById<View>(R.id.indicator).takeIf { it.isShown } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        clickable(tile).performClick()
        val history = Robolectric.buildActivity(PurchasesActivity::class.java, api.awaitMain { idle(); shadowOf(main).nextStartedActivity }).setup().get()
        clickable(api.awaitText(history, goods.name)).performClick()
        assertFalse(history.viewToolbarGameNotificationView.isShown)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, api.awaitMain { idle(); shadowOf(history).nextStartedActivity }).setup().get()

        api.awaitText(page, page.getString(R.string.order_detail_action_deliver)).performClick()

        assertEquals(page.getString(R.string.request_succeeded), api.awaitMain { idle(); ShadowToast.getTextOfLatestToast() })
        val trade = api.state.trades.getValue(DeliveryRoutes.book(api.state).sent.getValue(order.id))
        assertEquals(listOf(goods.id to DeliveryRoutes.assetOf(api.state, order)), trade.items)
        // The page reloads: the order again, its offer sent (no Deliver), and no empty text.
        api.awaitMain { idle(); page.takeIf { findText(it, goods.name) != null && findText(it, page.getString(R.string.order_detail_action_deliver)) == null } }
        assertNull(findText(page, page.getString(R.string.no_data)))
    }

    /** A signed-in lessee (with a Steam account) renting the Seller's goods for 3 days, delivered. */
    private fun rentIn(): ServerState.Rent {
        val user = api.signInApp().also { it.steamId = "76561198000000001" }
        val lessor = api.state.users.values.first { it.nickname == "Seller" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val order = ServerState.Order(api.state.newId("R"), api.state.newId("S"), goods.id, user.id, lessor.id, "4.50", "success")
        api.state.orders[order.id] = order
        return ServerState.Rent(order.id, "1.50", 3, "100.00").also { api.state.rents[order.id] = it }
    }

    /** Waits until the reloaded [page] offers neither return nor buy-out. */
    private fun awaitActionsGone(page: OrderHistoryDetailActivity) =
        api.awaitMain { idle(); page.takeIf { findText(it, "Return") == null && findText(it, "Buy out") == null } }

    /** The rent-in order detail as the order router opens it, once the lease has loaded. */
    private fun openDetail(rent: ServerState.Rent): OrderHistoryDetailActivity {
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        OrderDetailNavigator.open(host, rent.orderId, "730", mode = OrderDetailNavigator.Mode.RENT_IN)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitText(page, "Return")
        return page
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
