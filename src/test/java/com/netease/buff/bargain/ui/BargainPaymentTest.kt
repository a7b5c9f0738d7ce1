package com.netease.buff.bargain.ui

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.bargain.ui.bargainMessage.BargainMessageTemplateActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.findText
import com.netease.buff.testing.rowOf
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

/** An offer in range is paid from the balance on the pay page and then waits for the seller; the offer page closes once the payment is told. A message picked from the templates goes with the offer. */
@RunWith(RobolectricTestRunner::class)
class BargainPaymentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun anOfferPaidFromTheBalanceWaitsForTheSeller() {
        val buy = BuyNow(api, balance = "500.00")
        val (listing, screen) = openOffer(buy)

        offerAndPay(buy, screen, "90")

        val bargain = buy.state.bargains.values.single { it.buyerId == buy.buyer.id }
        assertEquals(listing.id, bargain.sellOrderId)
        assertEquals(0, BigDecimal("90").compareTo(BigDecimal(bargain.price)))
        assertEquals(ServerState.BARGAIN_PENDING, bargain.state)
        assertEquals(0, BigDecimal("410.00").compareTo(buy.state.wallets[buy.buyer.id]))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aMessagePickedFromTheTemplatesGoesWithTheOffer() {
        val buy = BuyNow(api, balance = "500.00")
        val message = ServerState.BargainMessage(buy.state.newId("M"), "buyer", "Would you take a little less?", state = "passed")
        buy.state.bargainMessages[message.id] = message
        val (_, screen) = openOffer(buy)

        // The message row opens the quick messages; their last row opens the templates.
        val row = screen.findViewById<TextView>(R.id.bargainMessage)
        assertTrue(row.isShown)
        row.performClick()
        val sheet = buy.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { findText(it, screen.getString(R.string.bargain_message_templates)) } }
        buy.idle(600)
        sheet.performClick()
        val templates = Robolectric.buildActivity(BargainMessageTemplateActivity::class.java, buy.await { shadowOf(screen).nextStartedActivity }).setup().get()
        buy.await { findText(templates, message.text) }.let { rowOf(it).performClick() }
        assertEquals(message.text, screen.findViewById<TextView>(R.id.bargainMessage).text.toString())

        offerAndPay(buy, screen, "90")

        assertEquals(message.text, buy.state.bargains.values.single { it.buyerId == buy.buyer.id }.buyerMessage)
    }
}

/** A csgo listing at 100.00 of another user, and its offer page once the lowest bargain price (80) arrived. */
internal fun openOffer(buy: BuyNow): Pair<ServerState.SellOrder, BargainCreationActivity> {
    val goods = buy.state.goods.values.first { it.game == "csgo" }
    val listing = buy.state.addSellOrder(goods.id, buy.state.users.values.first { it.id != buy.buyer.id }.id, "100.00")
    val screen = openOffer(buy.state, listing, goods.name)
    // The offer is checked against the lowest bargain price once it arrived.
    buy.await { screen.findViewById<TextView>(R.id.bargainPriceInfo).text.takeIf { it.contains("80") } }
    buy.idle(600)
    return listing to screen
}

/** Offers [price] on [screen] and pays it from the balance on the pay page that opens. */
internal fun offerAndPay(buy: BuyNow, screen: BargainCreationActivity, price: String) {
    buy.idle(600)
    screen.findViewById<EditText>(R.id.priceEdit).setText(price)
    screen.findViewById<android.view.View>(R.id.startBargainButton).performClick()
    val intent = buy.await { shadowOf(screen).nextStartedActivity }
    val payPage = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
    buy.idle(600)
    payPage.binding.confirmButton.performClick()
    val done = buy.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
    done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    buy.idle(100)
}
