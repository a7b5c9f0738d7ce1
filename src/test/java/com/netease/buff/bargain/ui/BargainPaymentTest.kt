package com.netease.buff.bargain.ui

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.pay.PayActivity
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
import server.ServerState
import java.math.BigDecimal

/** An offer in range is paid from the balance on the pay page and then waits for the seller; the offer page closes once the payment is told. */
@RunWith(RobolectricTestRunner::class)
class BargainPaymentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun anOfferPaidFromTheBalanceWaitsForTheSeller() {
        val buy = BuyNow(api, balance = "500.00")
        val goods = buy.state.goods.values.first { it.game == "csgo" }
        val listing = buy.state.addSellOrder(goods.id, buy.state.users.values.first { it.id != buy.buyer.id }.id, "100.00")

        val screen = openOffer(buy.state, listing, goods.name)
        // The offer is checked against the lowest bargain price once it arrived.
        buy.await { screen.findViewById<TextView>(R.id.bargainPriceInfo).text.takeIf { it.contains("80") } }
        buy.idle(600)
        screen.findViewById<EditText>(R.id.priceEdit).setText("90")
        screen.findViewById<android.view.View>(R.id.startBargainButton).performClick()

        val intent = buy.await { shadowOf(screen).nextStartedActivity }
        val payPage = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        buy.idle(600)
        payPage.binding.confirmButton.performClick()
        val done = buy.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        buy.idle(100)

        val bargain = buy.state.bargains.values.single { it.buyerId == buy.buyer.id }
        assertEquals(listing.id, bargain.sellOrderId)
        assertEquals(0, BigDecimal("90").compareTo(BigDecimal(bargain.price)))
        assertEquals(ServerState.BARGAIN_PENDING, bargain.state)
        assertEquals(0, BigDecimal("410.00").compareTo(buy.state.wallets[buy.buyer.id]))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
