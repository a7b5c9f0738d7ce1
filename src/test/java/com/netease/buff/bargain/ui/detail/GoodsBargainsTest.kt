/*
 * Tests the screen listing bargains on one of the seller's listings, built straight from its
 * createIntent. The first test seeds a package-mode listing with one pending bargain and accepts
 * it through the confirm dialog. It then builds the order detail screen from the next started
 * intent and waits for its deliver action. The server's bargain and order records are checked
 * last. The second test sells the listing first and expects the screen to finish by itself.
 */
package com.netease.buff.bargain.ui.detail

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.order.history.ui.OrderHistoryDetailActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.signInApp
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.PayRoutes
import server.ServerState
import java.time.Duration

/** The seller's bargains on one listing: the only pending bargain is picked, and accepting it on a package listing opens the sold order, to deliver. */
@RunWith(RobolectricTestRunner::class)
class GoodsBargainsTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun acceptedBargainOpensTheSoldOrderToDeliver() {
        val state = api.state
        val seller = api.signIn()
        // Hands the feature flag store the seller's id and the session key that the server maps to
        // that seller.
        AppFeatureFlags.store.notifyLogin(seller.id, state.sessions.entries.first { it.value == seller.id }.key)
        val goods = state.goods.values.first { it.game == "csgo" }
        // Built by hand so its mode can be set to package.
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "100.00", state.newId("A"), mode = "package")
        state.sellOrders[listing.id] = listing
        val buyer = state.addUser("Buyer", "10000000055")
        // The listing's only bargain, at 85.00 against the 100.00 price.
        val bargain = ServerState.Bargain(state.newId("B"), listing.id, buyer.id, "85.00")
        state.bargains[bargain.id] = bargain

        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(GoodsBargainsActivity::class.java, GoodsBargainsActivity.createIntent(app, listing.id, "csgo")).setup().get()
        val accept = screen.findViewById<View>(R.id.acceptButton)
        // Polls until the bargains have loaded and the accept button is shown and enabled.
        api.awaitMain { idle(100); accept.takeIf { it.isShown && it.isEnabled } }
        accept.performClick()
        idle(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls until accepting has started the sold order's screen.
        val opened = api.awaitMain { idle(200); shadowOf(screen).nextStartedActivity }
        val order = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, opened).setup().get()
        api.awaitText(order, order.getString(R.string.deliver_action))

        assertEquals("success", bargain.state)
        // Accepting records a paid order for the buyer at the bargain price of 85.00.
        assertTrue(state.orders.values.any { it.buyerId == buyer.id && it.price == "85.00" && it.state == ServerState.ORDER_PAID })
    }

    @Test
    fun soldListingClosesTheScreen() {
        val state = api.state
        val seller = api.signInApp()
        val goods = state.goods.values.first { it.game == "csgo" }
        val listing = state.addSellOrder(goods.id, seller.id, "100.00")
        // Sells the listing to another buyer at full price before the screen opens.
        PayRoutes.sell(state, listing, state.addUser("Buyer", "10000000055").id, listing.price)

        val screen = Robolectric.buildActivity(GoodsBargainsActivity::class.java, GoodsBargainsActivity.createIntent(RuntimeEnvironment.getApplication(), listing.id, "csgo")).setup().get()
        // The screen finishes by itself once it finds the listing sold.
        api.awaitMain { idle(100); screen.isFinishing.takeIf { it } }
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
