package com.netease.buff.userCenter.pay

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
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
        buy.state.payPasswords[buy.buyer.id] = "123456"
        val listing = buy.listing()

        val payPage = buy.buy(listing)
        val balance = payPage.binding.payMethodList.getChildAt(0) as RadioButton
        assertEquals("Balance", balance.text.toString())
        assertTrue(balance.isChecked)
        payPage.binding.confirmButton.performClick()
        enterPassword("123456")
        buy.await { buy.purchased.firstOrNull() }

        assertTrue(payPage.isFinishing)
        assertEquals(BigDecimal("500.00") - BigDecimal(listing.price), buy.state.wallets[buy.buyer.id])
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
        assertEquals(listing.id, buy.state.orders.values.single { it.buyerId == buy.buyer.id }.sellOrderId)
    }

    @Test
    fun aWrongPayPasswordPaysNothingAndThePageStaysToTryAgain() {
        val buy = BuyNow(api, balance = "500.00")
        buy.state.payPasswords[buy.buyer.id] = "123456"
        val listing = buy.listing()

        val payPage = buy.buy(listing)
        payPage.binding.confirmButton.performClick()
        enterPassword("654321")
        buy.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "The pay password is wrong" } }

        assertTrue(buy.purchased.isEmpty())
        assertEquals(BigDecimal("500.00"), buy.state.wallets[buy.buyer.id])
        assertEquals(ServerState.STATE_ON_SALE, listing.state)
        assertTrue(buy.state.orders.isEmpty())
        assertFalse(payPage.isFinishing)

        buy.idle(600)
        payPage.binding.confirmButton.performClick()
        enterPassword("123456")
        buy.await { buy.purchased.firstOrNull() }
        assertEquals(PayRoutes.SELL_ORDER_SOLD, listing.state)
    }

    @Test
    fun aBalanceShortOfThePriceCannotBeChosen() {
        val buy = BuyNow(api, balance = "1.00")
        val payPage = buy.buy(buy.listing())

        val balance = payPage.binding.payMethodList.getChildAt(0) as RadioButton
        assertFalse(balance.isEnabled)
        assertFalse(balance.isChecked)
        // The row says why it can't be chosen.
        assertEquals("Balance (Balance not enough)", balance.text.toString())
        assertFalse(payPage.binding.confirmButton.isEnabled)
    }

    /** Types [password] into the pay password dialog and confirms it. */
    private fun enterPassword(password: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        firstEditText(dialog.window!!.decorView)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }
}
