package com.netease.buff.bargain.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import app.listing.router.BargainRouter
import com.netease.buff.R
import com.netease.buff.market.model.SellOrder
import com.netease.buff.testing.ApiServerRule
import com.netease.ps.sparrow.activity.ActivityLaunchable
import android.content.Context
import android.content.Intent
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
import org.robolectric.shadows.ShadowToast
import server.Json
import server.ServerState
import server.Shapes
import ui.dialog.FormEncoder
import java.time.Duration

/** An offer must lie between the lowest bargain price the server gives for the listing and the listing's price; others are refused before anything is sent. */
@RunWith(RobolectricTestRunner::class)
class BargainCreationTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun offersOutsideTheAllowedRangeAreRefused() {
        val state = api.state
        val buyer = api.signIn()
        AppFeatureFlags.store.notifyLogin(buyer.id, state.sessions.entries.first { it.value == buyer.id }.key)
        val goods = state.goods.values.first { it.game == "csgo" }
        val listing = state.addSellOrder(goods.id, state.users.values.first().id, "100.00")

        val screen = openOffer(state, listing, goods.name)
        val price = screen.findViewById<EditText>(R.id.priceEdit)
        val start = screen.findViewById<View>(R.id.startBargainButton)
        // The lowest bargain price arrives from the server.
        api.awaitMain { idle(100); screen.findViewById<android.widget.TextView>(R.id.bargainPriceInfo).text.takeIf { it.contains("80") } }

        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idle(600)
        price.setText("70")
        start.performClick()
        idle(600)
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Your offer can't be lower than "))

        price.setText("100")
        start.performClick()
        idle(600)
        assertEquals(screen.getString(R.string.bargain_price_too_high), ShadowToast.getTextOfLatestToast())
        assertTrue(state.bargains.isEmpty())
    }


    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Opens the offer page on [listing] as the goods detail's "bargain" action does, through the router. */
internal fun openOffer(state: ServerState, listing: ServerState.SellOrder, name: String): BargainCreationActivity {
    val sellOrder = FormEncoder.fromJson(Json.write(Shapes.sellOrder(state, listing)), SellOrder::class.java)!!
    val app = RuntimeEnvironment.getApplication()
    var started: Intent? = null
    BargainRouter.startBargainCreation(object : ActivityLaunchable {
        override fun getLaunchableContext(): Context = app
        override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
    }, null, sellOrder, "", name)
    return Robolectric.buildActivity(BargainCreationActivity::class.java, started!!).setup().get()
}
