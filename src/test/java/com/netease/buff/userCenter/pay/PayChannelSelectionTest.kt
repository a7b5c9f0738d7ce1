/*
 * Checks the bank card pay method's channels, one per bound card. The first card starts selected,
 * a second card picked from the channel dialog becomes the selected channel, and the server
 * charges the payment to that card. The test reads the channel list from the selected method and
 * matches the page's selected channel value against it. It then confirms and checks the card
 * recorded for the order and that the wallet was not debited.
 */
package com.netease.buff.userCenter.pay

import androidx.appcompat.app.AlertDialog
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.payMethodRow
import com.netease.buff.testing.tapConfirm
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.BoundCard
import server.PayChannelRoutes
import server.PayRoutes
import server.boundCards
import java.math.BigDecimal

/** A pay method with channels (bank card quick pay, a channel per bound card) shows its chosen channel; another picked on the channel line is the one the payment is charged to. */
@RunWith(RobolectricTestRunner::class)
class PayChannelSelectionTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun thePaymentUsesTheChannelPicked() {
        val buy = BuyNow(api, balance = "500.00")
        // Two cards bound to the buyer give the bank card method two channels.
        buy.state.boundCards += BoundCard("C1", buy.buyer.id, "B1", "Harbor Bank", "6222000011112222")
        buy.state.boundCards += BoundCard("C2", buy.buyer.id, "B2", "River Bank", "6222000033334444")
        val listing = buy.listing()

        val payPage = buy.buy(listing)
        val card = payPage.payMethodRow("Bank card")
        card.root.performClick()
        // Each `!!` fails the test if the selected method has no channel info or channel list.
        val channels = payPage.selectedPayMethod!!.channelInfo!!.payChannels!!
        // The first bound card starts selected; names show the bank and the last four digits after
        // "****".
        assertEquals("Harbor Bank ****2222", channels.single { it.channelValue == payPage.selectedPayChannel }.name)

        // The channel line offers the cards; the second is picked.
        payPage.payMethodRow("Bank card").payChannelRow.also { assertTrue(it.isShownWithSize()) }.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 is the dialog's second item, the River Bank card.
        picker.listView.performItemClick(null, 1, 1L)
        // Lets the choice settle and the tap window pass before confirming.
        buy.idle(600)
        assertEquals("River Bank ****4444", channels.single { it.channelValue == payPage.selectedPayChannel }.name)

        payPage.tapConfirm()
        buy.await { buy.purchased.firstOrNull() }

        assertTrue(payPage.isFinishing)
        val order = buy.state.orders.values.single { it.buyerId == buy.buyer.id }
        // The server records card C2 against the order's id.
        assertEquals("C2", PayChannelRoutes.cardPayments(buy.state)[order.id])
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
        // The wallet is untouched because the card paid.
        assertEquals(BigDecimal("500.00"), buy.state.wallets[buy.buyer.id])
    }
}
