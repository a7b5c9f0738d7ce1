package com.netease.buff.wallet_deposit.ui

import android.widget.EditText
import android.widget.TextView
import app.wallet.DepositRouter
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.deposits
import java.math.BigDecimal

/**
 * Paying into the deposit moves the amount that the pay flow handed the page from the balance and shows the new
 * deposit; an empty amount pays nothing.
 */
@RunWith(RobolectricTestRunner::class)
class DepositActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun payingInMovesTheAmountFromTheBalanceIntoTheDeposit() {
        val user = api.signInApp()
        api.state.wallets[user.id] = BigDecimal("100.00")
        val page = depositPage()

        payIn(page, null)

        val shown = api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.amount).text.toString().takeIf { it.startsWith("30") } }
        assertEquals("30", shown)
        assertEquals(BigDecimal("70.00"), api.state.wallets[user.id])
        assertEquals(BigDecimal("30.00"), api.state.deposits[user.id])
    }

    @Test
    fun anEmptyAmountIsRefusedBeforeItIsSent() {
        val user = api.signInApp()
        api.state.wallets[user.id] = BigDecimal("100.00")
        val page = depositPage()

        payIn(page, "")

        assertEquals(page.getString(R.string.deposit_page_amount_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals(BigDecimal("100.00"), api.state.wallets[user.id])
        assertEquals(null, api.state.deposits[user.id])
    }

    /** The deposit screen as the pay flow opens it when the balance falls short. */
    private fun depositPage(): DepositActivity {
        val host = hostScreen()
        DepositRouter.start(host, amount = 30)
        val page = Robolectric.buildActivity(DepositActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitMain { idleFor(100); page.supportFragmentManager.findFragmentByTag("f0")?.view }
        return page
    }

    /** Pays [amount] in, or the amount the page opened with when it is null. */
    private fun payIn(page: DepositActivity, amount: String?) {
        val recharge = page.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        if (amount != null) recharge.findViewById<EditText>(R.id.amountInput).setText(amount)
        idleFor(1000)
        recharge.findViewById<TextView>(R.id.submit).performClick()
        idleFor(100)
    }
}
