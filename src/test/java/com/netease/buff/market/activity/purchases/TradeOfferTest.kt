/*
 * Seeds sold manual_plus listings with paid orders and saves a Steam cookie entry keyed by the
 * buyer's Steam id. It then opens PurchasesActivity without keeping its controller and reads the
 * prompt it raises through ShadowDialog. A sent offer shows up as DeliveryRoutes.book(state).sent
 * mapping an order id to a trade id, and that trade's userId must be the seller. The first test
 * then adds a trade the seller sent, opens TradeCenterActivity and taps the first row's action. It
 * waits for the order to reach success and for the trade to leave the server's trades.
 */
package com.netease.buff.market.activity.purchases

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.tradeCenter.view.TradeCenterActivity
import com.netease.buff.tradeCenter.view.TradeItemView
import com.netease.ps.sly.candy.view.ProgressButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import server.DeliveryRoutes
import server.ServerState

/**
 * After P2P purchases the buyer's purchases ask to send the trade offers; sent with the saved Steam
 * login, each goes to its seller. An offer a seller sent is accepted in the trades drawer, and its
 * order succeeds.
 */
@RunWith(RobolectricTestRunner::class)
class TradeOfferTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun buyerSendsTheOffersAndAcceptsTheSellersOne() {
        val state = api.state
        // The steamId also keys the saved cookie JSON below, so the stored login belongs to this
        // buyer.
        val buyer = api.signInApp().also { it.steamId = "76561198000000011" }
        val seller = state.users.values.first { it.nickname == "Seller" }.also { it.tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1" }
        // Each of two csgo goods gets its own sold listing in mode manual_plus and a paid order on
        // it; the orders list keeps them for the checks.
        val orders = state.goods.values.filter { it.game == "csgo" }.take(2).map { goods ->
            val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "10.00", state.newId("A"), state = "sold", mode = "manual_plus")
            state.sellOrders[listing.id] = listing
            ServerState.Order(state.newId("O"), listing.id, goods.id, buyer.id, seller.id, "10.00", ServerState.ORDER_PAID).also { state.orders[it.id] = it }
        }
        // The buyer's Steam login is saved on the device.
        PersistentConfig.getDataSource()["steam_cookies"] = """{"${buyer.steamId}":{"steamcommunity.com":{"steamLoginSecure":"x"}}}"""

        Robolectric.buildActivity(PurchasesActivity::class.java, PurchasesActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        // as? yields null until the latest dialog is an AlertDialog, so awaitMain keeps idling and
        // polling until the prompt shows.
        val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        val send = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_offers), send.text.toString())
        send.performClick()
        // mapNotNull drops orders the book has no trade for yet, so this waits until both offers
        // are recorded and returns their trade ids in the orders' order.
        val trades = api.awaitMain { idleFor(100); orders.mapNotNull { DeliveryRoutes.book(state).sent[it.id] }.takeIf { it.size == 2 } }
        assertEquals(listOf(seller.id, seller.id), trades.map { state.trades.getValue(it).userId })

        // The seller of a third purchase has sent its offer; the buyer accepts it in the trades drawer.
        val goods = state.goods.values.first { it.game == "csgo" }
        // Its sell order id is a fresh id with no SellOrder stored under it.
        val received = ServerState.Order(state.newId("O"), state.newId("S"), goods.id, buyer.id, seller.id, "10.00", ServerState.ORDER_PAID)
        state.orders[received.id] = received
        val offer = ServerState.Trade(state.newId("T"), buyer.id, "7", 1, listOf(goods.id to state.newId("A")))
        state.trades[offer.id] = offer
        // Recording the trade under the order's id in the book ties the offer to this order.
        DeliveryRoutes.book(state).sent[received.id] = offer.id
        UserInfoConfigStore.xaskInfoEnabled = true
        val center = Robolectric.buildActivity(TradeCenterActivity::class.java, TradeCenterActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Takes the first trade row found by rows below, which searches the drawer whether it is
        // open or not.
        val row = api.awaitMain { idleFor(100); rows(center.window.decorView).firstOrNull() }
        row.findViewById<ProgressButton>(R.id.action).performClick()

        // Polls the same Order object held in state until its state reads success.
        api.awaitMain { idleFor(100); received.takeIf { it.state == "success" } }
        // The accepted trade is gone from the server's trades.
        assertEquals(null, state.trades[offer.id])
    }

    @Test
    fun aSingleBoughtOrderAsksToSendItsOffer() {
        val state = api.state
        val buyer = api.signInApp().also { it.steamId = "76561198000000011" }
        val seller = state.users.values.first { it.nickname == "Seller" }.also { it.tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1" }
        val goods = state.goods.values.first { it.game == "csgo" }
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "10.00", state.newId("A"), state = "sold", mode = "manual_plus")
        state.sellOrders[listing.id] = listing
        val order = ServerState.Order(state.newId("O"), listing.id, goods.id, buyer.id, seller.id, "10.00", ServerState.ORDER_PAID).also { state.orders[it.id] = it }
        PersistentConfig.getDataSource()["steam_cookies"] = """{"${buyer.steamId}":{"steamcommunity.com":{"steamLoginSecure":"x"}}}"""

        Robolectric.buildActivity(PurchasesActivity::class.java, PurchasesActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        val dialog = api.awaitMain { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the book holds a trade id for the one order; unlike the first test, the
        // button's label is not checked.
        val trade = api.awaitMain { idleFor(100); DeliveryRoutes.book(state).sent[order.id] }
        assertEquals(seller.id, state.trades.getValue(trade).userId)
    }

    /** The trade rows under [view], laid out in the drawer whether it is open or not. */
    private fun rows(view: View): List<TradeItemView> = when (view) {
        is TradeItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }
}
