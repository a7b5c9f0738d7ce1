/*
 * Checks, against the in-test API server, that the detail page of an order the signed-in user sold
 * shows the server's state and order number, and that its Deliver action leads to a reload without
 * that action. The test first seeds the server with a paid order for one csgo goods. It then
 * starts a settings screen only as a host and lets the order navigator start the detail from it.
 * The detail is built from the intent the host recorded. Every wait passes api.awaitMain a block
 * that yields null until its condition holds, idling the main looper 100 ms per round. shownTexts
 * gathers only the texts in sight.
 */
package com.netease.buff.order.history.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.listing.router.OrderDetailNavigator
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerState
import java.time.Duration

/** The detail of a sold order shows its state, goods and order number from the server; its Deliver sends the offer and the detail reloads. */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun soldOrderShowsItsStateAndGoods() {
        val user = api.signInApp().also { it.steamId = "76561198000000001" }
        // The server's user nicknamed Seller takes the buyer's place in this order, so the
        // signed-in user is its seller.
        val buyer = api.state.users.values.first { it.nickname == "Seller" }
        val goods = api.state.goods.values.first { it.game == "csgo" }
        // The order is paid and not yet delivered, which the page is expected to show as "Waiting
        // for delivery".
        val order = ServerState.Order(api.state.newId("B"), api.state.newId("S"), goods.id, buyer.id, user.id, "75.00", ServerState.ORDER_PAID)
        api.state.orders[order.id] = order

        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The navigator's start is only recorded on the host's shadow, so the detail activity is
        // built by hand from nextStartedActivity.
        OrderDetailNavigator.open(host, order.id, "730", mode = OrderDetailNavigator.Mode.SELL)
        val page = Robolectric.buildActivity(OrderHistoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // The page loads asynchronously, so the block returns null until the goods name is among
        // the shown texts.
        val texts = api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shownTexts(page.window.decorView).takeIf { goods.name in it }
        }
        assertTrue(texts.toString(), "Waiting for delivery" in texts)
        assertTrue(texts.toString(), order.id in texts)

        // Deliver sends the offer, and the page reloads: the order again, its offer sent (no Deliver), and no empty text.
        val deliver = page.getString(R.string.order_detail_action_deliver)
        // awaitText waits until the Deliver label appears and returns its view, which is then
        // clicked.
        api.awaitText(page, deliver).performClick()
        api.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The wait ends once the reloaded page shows the goods again and no longer offers
            // Deliver.
            page.takeIf { findText(it, goods.name) != null && findText(it, deliver) == null }
        }
        // After the reload the page must not fall back to its empty-data text.
        assertNull(findText(page, page.getString(R.string.no_data)))
    }

    /** The texts of the text views shown under [root]. */
    private fun shownTexts(root: View): List<String> = when {
        // A hidden view hides its whole subtree, so the walk stops there and adds nothing.
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString())
        // Children are visited by index, so the texts come out in view-tree order.
        root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
