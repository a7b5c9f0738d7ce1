package com.netease.buff.bargain.ui

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.bargain.ui.detail.GoodsBargainsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.showTab
import com.netease.buff.testing.shownTexts
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SellerBargainRoutes
import server.ServerState

/** The store tab's bargains page lists the seller's listings with pending bargains; a row opens its bargains, and accepting one leaves the buyer to pay. */
@RunWith(RobolectricTestRunner::class)
class BargainsReceivedTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun bargainOpenedFromTheReceivedListIsAccepted() {
        val state = api.state
        val seller = api.signInApp()
        val buyer = state.addUser("Buyer", "10000000002")
        val goods = state.goods.values.first { it.game == "csgo" }
        val listing = ServerState.SellOrder(state.newId("S"), goods.id, seller.id, "20.00", state.newId("A"), mode = "auto")
            .also { state.sellOrders[it.id] = it }
        val bargain = ServerState.Bargain(state.newId("G"), listing.id, buyer.id, "18.00").also { state.bargains[it.id] = it }

        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(3).performClick()
        api.showTab(main, main.getString(R.string.store_title_bargains))
        val row = try {
            api.awaitMain { idleFor(100); rows(main.window.decorView)[goods.name] }
        } catch (e: AssertionError) {
            throw AssertionError("the screen shows ${shownTexts(main.window.decorView)}", e)
        }
        // Taps closer than half a second to the last are dropped; the clock starts near zero here.
        idleFor(600)
        rowOf(row).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(GoodsBargainsActivity::class.java.name, opened?.component?.className)

        val screen = Robolectric.buildActivity(GoodsBargainsActivity::class.java, opened).setup().get()
        val accept = screen.findViewById<View>(R.id.acceptButton)
        api.awaitMain { idleFor(100); accept.takeIf { it.isShown && it.isEnabled } }
        idleFor(600)
        accept.performClick()
        idleFor(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.awaitMain { idleFor(200); screen.isFinishing.takeIf { it } }

        assertEquals(SellerBargainRoutes.BARGAIN_PAYING, bargain.state)
        assertTrue(state.orders.values.any { it.buyerId == buyer.id && it.sellerId == seller.id && it.price == "18.00" })
    }

    /** The pending page's rows by the name of their goods. */
    private fun rows(root: View): Map<String, TextView> = shownViews(root, TextView::class.java)
        .filter { it.id == R.id.goodsName && it.text.isNotEmpty() }
        .associateBy { it.text.toString() }
}
