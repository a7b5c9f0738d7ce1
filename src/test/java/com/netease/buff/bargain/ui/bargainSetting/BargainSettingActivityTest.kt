/*
 * Exercises the bargain setting screen for a seller's listing against the fake server. Each test
 * seeds a listing and opens the screen with open(). open() round-trips the listing through the
 * server's JSON shape into the app's SellOrder model and starts the screen via the router with an
 * intent-capturing launchable. Buttons are tapped after advancing the clock 600 ms. The test then
 * polls until the screen finishes or a toast shows, and reads the listing's fields back from
 * server state. Signing out after each test keeps the session from carrying over.
 */
package com.netease.buff.bargain.ui.bargainSetting

import android.content.Context
import android.content.Intent
import android.widget.EditText
import app.like.CurrencyFormatter
import app.listing.router.BargainRouter
import com.netease.buff.R
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.ps.sparrow.activity.ActivityLaunchable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.Json
import server.ServerState
import server.Shapes
import ui.dialog.FormEncoder

/** The seller's bargain settings of a listing: a reserve price set on the screen reaches the server, the screen closes, and it shows again when the settings open anew; clearing it turns bargaining off. */
@RunWith(RobolectricTestRunner::class)
class BargainSettingActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun reservePriceIsSavedAndShownAgain() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val listing = api.state.addSellOrder(goods.id, seller.id, "100.00")
        // Bargaining starts off, so saving a reserve price must also switch it on.
        listing.allowBargain = false
        val screen = open(listing)

        screen.findViewById<EditText>(R.id.priceView).setText("90")
        // Waits out the half-second window in which taps are dropped.
        idleFor(600)
        screen.findViewById<android.view.View>(R.id.set).performClick()

        // On timeout, the rethrown error reports the toast, the stored fields and the switch,
        // showing where saving stopped.
        try {
            api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
        } catch (e: AssertionError) {
            throw AssertionError("still open; toast ${ShadowToast.getTextOfLatestToast()}, allow ${listing.allowBargain}, reserve ${listing.reservePrice}, switch ${screen.findViewById<android.widget.CompoundButton>(R.id.bargainEnableButton).isChecked} enabled ${screen.findViewById<android.widget.CompoundButton>(R.id.bargainEnableButton).isEnabled}", e)
        }
        // The server keeps the price as typed, 90 without decimals.
        assertEquals("90", listing.reservePrice)
        assertTrue(listing.allowBargain)
        assertEquals(screen.getString(R.string.bargain_setting_enabled), ShadowToast.getTextOfLatestToast())

        // Opened again without the reserve price at hand, the screen asks the server for the one saved.
        val again = open(listing, minReservePrice = null)
        // Polls because the field is filled only after the fetch completes, some time after setup.
        api.awaitMain { idleFor(100); again.findViewById<EditText>(R.id.priceView).text.toString().takeIf { it == "90" } }
    }

    @Test
    fun clearingTheReservePriceTurnsBargainingOff() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val listing = api.state.addSellOrder(goods.id, seller.id, "100.00")
        // A saved reserve price gives the unset action something to clear.
        listing.reservePrice = "90"
        val screen = open(listing)

        idleFor(600)
        screen.findViewById<android.view.View>(R.id.unset).performClick()

        // The screen closes once the server has accepted the change.
        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
        assertNull(listing.reservePrice)
        assertFalse(listing.allowBargain)
        assertEquals(screen.getString(R.string.bargain_setting_disabled), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reservePriceBelowTheFetchedMinimumIsRefused() {
        val seller = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val listing = api.state.addSellOrder(goods.id, seller.id, "100.00")
        // Reserve 80 and minimum 50 on the server; with minReservePrice null, the screen loads
        // both.
        listing.reservePrice = "80"
        listing.minReservePrice = "50"
        val screen = open(listing, minReservePrice = null)
        api.awaitMain { idleFor(100); screen.findViewById<EditText>(R.id.priceView).text.toString().takeIf { it == "80" } }

        screen.findViewById<EditText>(R.id.priceView).setText("40")
        idleFor(600)
        screen.findViewById<android.view.View>(R.id.set).performClick()

        // The expected text formats the fetched minimum 50.0 the way the screen does, so 40 is
        // refused against 50 rather than the 1.00 default.
        val tooLow = screen.getString(R.string.bargain_reserve_price_too_low, CurrencyFormatter.formatDefaultPrice(50.0))
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { it == tooLow } }
        // Refused: the screen stays open and the server keeps 80.
        assertFalse(screen.isFinishing)
        assertEquals("80", listing.reservePrice)
    }

    /** Opens the screen as the shelf's bargain setting action does, through the router. */
    private fun open(listing: ServerState.SellOrder, minReservePrice: String? = "1.00"): BargainSettingActivity {
        // Serialises the server listing to its JSON shape and parses it as the app's SellOrder, so
        // the item is built from data shaped as the app receives it.
        val sellOrder = FormEncoder.fromJson(Json.write(Shapes.sellOrder(api.state, listing)), SellOrder::class.java) as SellOrder
        // reservePrice is null here, so any price the screen shows comes from the server;
        // minReservePrice is 1.00 unless a test passes null.
        val item = BargainSettingItem.fromSellOrder(sellOrder, allowBargain = true, minReservePrice = minReservePrice,
            reservePrice = null, marketGoods = null, price = listing.price)
        var started: Intent? = null
        BargainRouter.startBargainSetting(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        }, null, item)
        // The !! fails if the router started nothing.
        return Robolectric.buildActivity(BargainSettingActivity::class.java, started!!).setup().get()
    }
}
