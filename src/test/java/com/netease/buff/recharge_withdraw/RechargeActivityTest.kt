/*
 * Checks recharging through Alipay with PayTask's result stubbed per test. rechargeOf installs the
 * Alipay package in Robolectric's package manager, opens the page through PaymentRouter, and waits
 * for a selected account. It can switch the account through the chooser dialog, then types the
 * amount and submits. Outcomes are read from the in-memory server's wallets and recharges and from
 * the page's dialogs and finishing state. tearDown clears the stubbed status so the next test
 * starts without it.
 */
package com.netease.buff.recharge_withdraw

import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alipay.sdk.app.PayTask
import com.netease.buff.R
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.PaymentRouter
import server.Recharge
import server.recharges
import ui.dialog.AppInfo
import java.math.BigDecimal

/**
 * Recharging through Alipay credits the wallet once Alipay reports the payment, and confirms it;
 * a payment cancelled in Alipay credits nothing and keeps the page open.
 */
@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Reset first so a status set by one test does not carry into the next.
        PayTask.setResultStatusForTest(null)
        signOutApp()
    }

    @Test
    fun aRechargePaidInAlipayCreditsTheWallet() {
        val user = api.signInApp()
        // This status is stubbed before the page opens; with it the flow reaches the success
        // dialog and credits the wallet.
        PayTask.setResultStatusForTest("9000")
        val page = rechargeOf("100")

        val dialog = api.awaitMain(30_000) { idleFor(100); ShadowDialog.getLatestDialog() as? AlertDialog }
        val message = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()
        // The success string is formatted with an empty argument, so only its text before the
        // inserted part is matched; the amount is then checked separately with contains.
        assertTrue(message, message.startsWith(page.getString(R.string.recharge__succeeded, "")) && message.contains("100"))
        // BigDecimal.equals compares scale too, so the wallet must hold exactly 100.00, not 100.
        assertEquals(BigDecimal("100.00"), api.state.wallets[user.id])
        // Confirming the success dialog closes the recharge page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertEquals(true, page.isFinishing)
    }

    @Test
    fun aPaymentCancelledInAlipayCreditsNothing() {
        val user = api.signInApp()
        // No status is stubbed here; after tearDown it is null.
        val page = rechargeOf("100")

        val recharge = api.awaitMain { idleFor(100); api.state.recharges.values.firstOrNull() }
        idleFor(1000)
        // After a further second the recharge still has only its first state, WAITING, so nothing
        // moved it on.
        assertEquals(listOf(Recharge.WAITING), recharge.states)
        // compareTo ignores scale, so a wallet of 0 or 0.00 both count as empty.
        assertEquals(0, BigDecimal.ZERO.compareTo(api.state.wallets[user.id]))
        assertFalse(page.isFinishing)
    }

    @Test
    fun aHuaBeiRechargeShowsItsFeeAndAsksBeforeRepeatingAWaitingOne() {
        val user = api.signInApp()
        // A waiting HuaBei recharge of the same amount is seeded, so submitting another triggers
        // the repeat question.
        api.state.recharges["R0"] = Recharge("R0", user.id, BigDecimal("100.00"), "huabei")
        val page = rechargeOf("100", pick = R.string.recharge__huaBei)

        val fee = page.findViewById<TextView>(R.id.feeView)
        // The fee is 0.8% of the 100 typed: 100 × 0.008 = 0.80.
        assertEquals("HuaBei fee 0.80 (0.8%)", api.awaitMain { idleFor(100); fee.text.toString().takeIf { it.startsWith("HuaBei fee") } })
        val dialog = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("still waiting for payment"))
        // Only the seeded recharge exists while the dialog is open, so nothing was created before
        // the answer.
        assertEquals(1, api.state.recharges.size)
        // The negative button goes on with a new recharge here; the next wait finds one whose id
        // is not R0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val again = api.awaitMain { idleFor(100); api.state.recharges.values.firstOrNull { it.id != "R0" } }
        assertEquals("huabei" to BigDecimal("100.00"), again.method to again.amount)
    }

    /**
     * Opens the recharge page from the wallet's router, with the Alipay app installed, picks the
     * account named [pick] (when given) by tapping the shown one, and recharges [amount].
     */
    private fun rechargeOf(amount: String, pick: Int? = null): RechargeActivity {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = AppInfo.alipayPackageName })
        val host = hostScreen()
        PaymentRouter.startRecharge(host)
        val page = Robolectric.buildActivity(RechargeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val submit = page.findViewById<View>(R.id.submit)
        // Waits until the page has picked an account, since the card tap and the amount both
        // depend on the loaded accounts.
        api.awaitMain { idleFor(100); page.selectedAccount }
        if (pick != null) {
            // The Alipay card is found by its label; tapping its clickable view opens the chooser
            // list.
            val card = findText(page, page.getString(R.string.recharge__alipay))!!
            assertTrue(card.isShownWithSize())
            clickable(card).performClick()
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // The first list item whose text starts with the picked label is chosen; first() fails
            // if none matches.
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(page.getString(pick)) }
            list.performItemClick(null, position, list.adapter.getItemId(position))
            idleFor(100)
        }
        // The amount goes into the field on screen.
        val field = shownViews(page.window.decorView, EditText::class.java).single()
        // The field must be shown and laid out with a size, not just present in the hierarchy.
        assertTrue(field.isShownWithSize())
        field.setText(amount)
        // The typed amount is given a second of main-looper time before submit is tapped.
        idleFor(1000)
        submit.performClick()
        return page
    }
}
