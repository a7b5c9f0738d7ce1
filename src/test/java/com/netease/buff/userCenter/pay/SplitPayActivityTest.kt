package com.netease.buff.userCenter.pay

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.userinfo.config.AccountConfigStore
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.BuyNow
import com.netease.buff.testing.payMethodRow
import com.netease.buff.testing.tapConfirm
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ServerState
import server.SplitPayRoutes
import java.math.BigDecimal

/** Choosing "pay in parts" at checkout opens the split-pay page, where the part's pay method is chosen on the pay page and a part paid from the balance is taken from the wallet and listed while the rest stays open; a part above the balance is refused. */
@RunWith(RobolectricTestRunner::class)
class SplitPayActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun aPartPaidWithTheMethodChosenOnThePayPageIsListedAndTheRestStaysOpen() {
        val buy = BuyNow(api, balance = "500.00")
        SplitPayRoutes.of(buy.state).allowedUsers += buy.buyer.id
        val listing = buy.listing()
        val part = BigDecimal(listing.price).divide(BigDecimal(2)).setScale(2, java.math.RoundingMode.DOWN)

        val controller = openSplitPay(buy, listing)
        val page = controller.get()
        val amount = buy.await { page.binding.inputView.findViewById<EditText>(R.id.amount)?.takeIf { page.binding.inputView.isShown } }

        // The pay method is chosen on the pay page, which closes with the choice.
        page.binding.inputView.findViewById<View>(R.id.payMethod).performClick()
        val payIntent = buy.await { shadowOf(page).nextStartedActivity }
        assertEquals(PayActivity::class.java.name, payIntent.component?.className)
        controller.pause().stop()
        val payPage = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
        payPage.payMethodRow("Balance").root.performClick()
        payPage.tapConfirm()
        buy.idle(100)
        assertTrue(payPage.isFinishing)
        // Back on the split-pay page, the payment resumes with the method chosen.
        controller.restart().resume()
        buy.idle(600)

        amount.setText(part.toPlainString())
        page.binding.inputView.payButton.performClick()

        api.awaitText(page, "Paid")
        assertEquals(BigDecimal("500.00") - part, buy.state.wallets[buy.buyer.id])
        val order = buy.state.orders.values.single { it.buyerId == buy.buyer.id }
        assertEquals(SplitPayRoutes.ORDER_PAYING_IN_PARTS, order.state)
        assertEquals(BigDecimal(listing.price) - part, SplitPayRoutes.remaining(buy.state, order))
        assertTrue(page.binding.inputView.isShown)
        // Once the paid part was confirmed by the order's state the page is no longer paying.
        buy.await { page.viewModel.paying().value?.not()?.takeIf { it } }
    }

    @Test
    fun aPartAboveTheBalanceIsRefusedAndNothingIsPaid() {
        val buy = BuyNow(api, balance = "10.00")
        SplitPayRoutes.of(buy.state).allowedUsers += buy.buyer.id
        val listing = buy.listing()
        check(BigDecimal(listing.price) > BigDecimal("20.00")) { "the listing is too cheap for this test" }

        val page = openSplitPay(buy, listing).get()
        val amount = buy.await { page.binding.inputView.findViewById<EditText>(R.id.amount)?.takeIf { page.binding.inputView.isShown } }
        amount.setText("20.00")
        page.binding.inputView.payButton.performClick()
        buy.idle(100)

        assertEquals(page.getString(R.string.user_center_split_pay_amount_over_max_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(BigDecimal("10.00"), buy.state.wallets[buy.buyer.id])
        assertTrue(buy.state.orders.values.none { it.buyerId == buy.buyer.id })
        assertEquals(ServerState.STATE_ON_SALE, listing.state)
    }

    @Test
    fun anUnverifiedMethodWithNoPhoneBoundPaysOnlyOnceTheSecurityCheckIsConfirmed() {
        val buy = BuyNow(api, balance = "500.00")
        SplitPayRoutes.of(buy.state).allowedUsers += buy.buyer.id
        // With a pay password the balance is no longer free of it (unverified), and the account has no phone bound.
        buy.state.payPasswords[buy.buyer.id] = "123456"
        val account = AccountConfigStore.getCurrentAccountItem()!!
        AccountConfigStore.setAccountList(listOf(account.copy(user = account.user!!.copy(mobile = null))))
        val listing = buy.listing()
        val part = BigDecimal(listing.price).divide(BigDecimal(2)).setScale(2, java.math.RoundingMode.DOWN)

        val page = openSplitPay(buy, listing).get()
        val amount = buy.await { page.binding.inputView.findViewById<EditText>(R.id.amount)?.takeIf { page.binding.inputView.isShown } }
        amount.setText(part.toPlainString())
        page.binding.inputView.payButton.performClick()

        val message = page.getString(R.string.security_unverifiedPayMethod_message)
        val dialog = buy.await {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        }
        assertEquals(BigDecimal("500.00"), buy.state.wallets[buy.buyer.id])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        api.awaitText(page, "Paid")
        assertEquals(BigDecimal("500.00") - part, buy.state.wallets[buy.buyer.id])
    }

    /** Buys [listing] at checkout with "pay in parts" and starts the split-pay page it opens. */
    private fun openSplitPay(buy: BuyNow, listing: ServerState.SellOrder): ActivityController<SplitPayActivity> {
        val payPage = buy.buy(listing)
        payPage.payMethodRow("Pay in parts").root.performClick()
        payPage.tapConfirm()
        val intent = buy.await { shadowOf(buy.host).nextStartedActivity }
        return Robolectric.buildActivity(SplitPayActivity::class.java, intent).setup().also {
            // Taps closer than half a second to the last are dropped.
            buy.idle(600)
        }
    }
}
