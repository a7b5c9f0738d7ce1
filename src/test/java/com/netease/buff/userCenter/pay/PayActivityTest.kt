/*
 * Tests the balance payment path of the pay page. A correct pay password completes the purchase,
 * debits the wallet and marks the listing sold. A wrong password leaves the server state untouched
 * and keeps the page open for a retry. A balance below the price cannot be chosen. Each test seeds
 * a BuyNow purchase, drives the page with taps and a typed password, then checks wallet, orders
 * and listing state on the fake server.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.enterPayPassword
import com.netease.buff.testing.payMethodRow
import com.netease.buff.testing.tapConfirm
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.PayRoutes
import server.ServerState
import java.math.BigDecimal

/**
 * The checkout offers the pay methods of the purchase pre-check, says why one can't be chosen, and asks for the pay
 * password the buyer set; a wrong one pays nothing and the page stays to try again.
 */
@RunWith(RobolectricTestRunner::class)
class PayActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun paysWithTheBalanceAfterThePayPassword() {
        val buy = BuyNow(api, balance = "500.00")
        // Setting a pay password makes confirming ask for it.
        buy.state.payPasswords[buy.buyer.id] = "123456"
        val listing = buy.listing()

        val payPage = buy.buy(listing)
        // With 500.00 the balance is the preselected method.
        assertEquals("Balance", payPage.selectedPayMethod?.name)
        payPage.tapConfirm()
        enterPayPassword("123456")
        buy.await { buy.purchased.firstOrNull() }

        // A completed payment closes the page.
        assertTrue(payPage.isFinishing)
        assertEquals(BigDecimal("500.00") - BigDecimal(listing.price), buy.state.wallets[buy.buyer.id])
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
        // Exactly one order exists for the buyer, and it points at the bought listing.
        assertEquals(listing.id, buy.state.orders.values.single { it.buyerId == buy.buyer.id }.sellOrderId)
    }

    @Test
    fun aWrongPayPasswordPaysNothingAndThePageStaysToTryAgain() {
        val buy = BuyNow(api, balance = "500.00")
        buy.state.payPasswords[buy.buyer.id] = "123456"
        val listing = buy.listing()

        val payPage = buy.buy(listing)
        payPage.tapConfirm()
        enterPayPassword("654321")
        // The toast text is the only sign the wrong password was rejected, so the test waits on
        // it.
        buy.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "The pay password is wrong" } }

        // Nothing changed: no callback, the same wallet, the listing still on sale, and no orders.
        assertTrue(buy.purchased.isEmpty())
        assertEquals(BigDecimal("500.00"), buy.state.wallets[buy.buyer.id])
        assertEquals(ServerState.STATE_ON_SALE, listing.state)
        assertTrue(buy.state.orders.isEmpty())
        assertFalse(payPage.isFinishing)

        // Waits out the dropped-tap window before confirming again.
        buy.idle(600)
        payPage.tapConfirm()
        enterPayPassword("123456")
        buy.await { buy.purchased.firstOrNull() }
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
    }

    @Test
    fun aBalanceShortOfThePriceCannotBeChosen() {
        // The test relies on the listing costing more than 1.00.
        val buy = BuyNow(api, balance = "1.00")
        val payPage = buy.buy(buy.listing())

        // The row says why it can't be chosen, and a tap on it says so again and chooses nothing.
        val balance = payPage.payMethodRow("Balance")
        assertEquals("Balance not enough", balance.messageView.text.toString())
        assertNotEquals("Balance", payPage.selectedPayMethod?.name)
        // The current choice is kept so the tap can be shown to change nothing.
        val chosen = payPage.selectedPayMethod
        balance.root.performClick()
        assertEquals("Balance not enough", ShadowToast.getTextOfLatestToast())
        assertEquals(chosen, payPage.selectedPayMethod)
    }
}
