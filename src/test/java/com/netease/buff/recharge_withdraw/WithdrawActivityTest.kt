package com.netease.buff.recharge_withdraw

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.netease.buff.R
import com.netease.buff.testing.isShownWithSize
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.clickable
import com.netease.buff.testing.findText
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.testing.startMainFromLauncher
import com.netease.buff.wallet.activity.WalletActivity
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import router.PaymentRouter
import server.BoundCard
import server.ServerState
import server.boundCards
import server.rewardPoints
import server.withdrawCodes
import server.withdrawCodesSent
import server.withdrawals
import java.math.BigDecimal

/**
 * A withdrawal to the bound bank card: the fee is shown to confirm, a risky payout asks for the SMS
 * code the server sent (sent again once its countdown ends), and the amount leaves the wallet; an
 * amount above the balance is refused before anything is sent. The Alipay tab withdraws to the
 * user's Alipay account. A large withdrawal, reached from the wallet, spends reward points on its fee.
 */
@RunWith(RobolectricTestRunner::class)
class WithdrawActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun withdrawingToTheCardConfirmsTheFeeAndTheSmsCode() {
        val user = withCard(balance = "500.00", needsSms = true)
        val screen = bankTab(open())
        cardShown(screen)
        idleFor(1000)

        screen.findViewById<EditText>(R.id.amountInput).setText("100")
        idleFor(500)
        screen.findViewById<View>(R.id.submit).performClick()
        val preview = api.awaitMain { idleFor(50); ShadowDialog.getLatestDialog() as? AlertDialog }
        // Nothing is paid before the fee is confirmed.
        assertTrue(api.state.withdrawals.isEmpty())
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The payout is risky: the server sends a code, and the verifier asks for it.
        api.awaitMain { idleFor(50); api.state.withdrawCodes[user.id] }
        api.awaitMain { idleFor(50); screen.findViewById<View>(R.id.smsAuthCode).takeIf { it.isShown } }
        // After the 60 s countdown the code can be sent again.
        idleFor(60_000)
        val resend = screen.findViewById<ProgressButton>(R.id.sendSmsAuthCode)
        assertTrue(resend.isEnabled)
        resend.performClick()
        api.awaitMain { idleFor(50); resend.state.takeIf { it != ProgressButton.State.LOADING } }
        assertEquals(2, api.state.withdrawCodesSent[user.id])
        idleFor(1000)
        screen.findViewById<EditText>(R.id.smsAuthCode).setText(api.state.withdrawCodes[user.id])
        screen.findViewById<View>(R.id.smsAuthCodeConfirm).performClick()

        val done = api.awaitMain { idleFor(50); api.state.withdrawals.singleOrNull() }
        assertEquals(BigDecimal("100.00"), done.amount)
        assertEquals(BigDecimal("1.00"), done.fee)
        assertEquals(BigDecimal("400.00"), api.state.wallets[user.id])
    }

    @Test
    fun aWrongSmsCodeIsRefusedAndTheRightOneCanThenBeConfirmed() {
        val user = withCard(balance = "500.00", needsSms = true)
        val screen = bankTabFromWallet().second
        cardShown(screen)
        idleFor(1000)
        screen.findViewById<EditText>(R.id.amountInput).setText("100")
        idleFor(500)
        screen.findViewById<View>(R.id.submit).performClick()
        api.awaitMain { idleFor(50); ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val sent = api.awaitMain { idleFor(50); api.state.withdrawCodes[user.id] }
        val code = api.awaitMain { idleFor(50); screen.findViewById<EditText>(R.id.smsAuthCode).takeIf { it.isShown } }
        val confirm = screen.findViewById<ProgressButton>(R.id.smsAuthCodeConfirm)

        code.setText(if (sent == "123456") "654321" else "123456")
        confirm.performClick()
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { "wrong" in it } }
        assertTrue(api.state.withdrawals.isEmpty())
        assertEquals(BigDecimal("500.00"), api.state.wallets[user.id])
        // Confirm comes back, so the right code can be sent.
        assertTrue(confirm.isEnabled)

        code.setText(sent)
        confirm.performClick()
        val done = api.awaitMain { idleFor(50); api.state.withdrawals.singleOrNull() }
        assertEquals(BigDecimal("100.00"), done.amount)
        assertEquals(BigDecimal("400.00"), api.state.wallets[user.id])
    }

    @Test
    fun anAmountAboveTheBalanceIsRefusedOnScreen() {
        val user = withCard(balance = "50.00", needsSms = false)
        val screen = bankTab(open())
        cardShown(screen)
        idleFor(1000)

        screen.findViewById<EditText>(R.id.amountInput).setText("80")
        idleFor(500)
        screen.findViewById<View>(R.id.submit).performClick()
        idleFor(500)

        assertEquals(screen.context.getString(R.string.withdraw_validate_error), ShadowToast.getTextOfLatestToast())
        assertTrue(api.state.withdrawals.isEmpty())
        assertEquals(BigDecimal("50.00"), api.state.wallets[user.id])
    }

    @Test
    fun aLargeWithdrawalFromTheWalletSpendsPointsOnItsFee() {
        val user = withCard(balance = "30000.00", needsSms = false)
        api.state.rewardPoints[user.id] = 1250
        val (screen, page) = bankTabFromWallet()
        cardShown(page)
        idleFor(1000)

        page.findViewById<EditText>(R.id.amountInput).setText("25000")
        // The fee is 250; of the 1250 points, 1200 pay whole yuan of it. The stepper takes 100 off.
        api.awaitMain { idleFor(100); page.findViewById<TextView>(R.id.pointsInfo).text.takeIf { "1200" in it } }
        // "Change points" is tapped where it shows, with room of its own on the default 320x470dp screen.
        idleFor(100)
        val changePoints = findText(page, screen.getString(R.string.withdraw_points_edit))!!
        assertTrue(changePoints.isShownWithSize())
        clickable(changePoints).performClick()
        val stepper = api.awaitMain { idleFor(50); ShadowDialog.getLatestDialog() as? AlertDialog }
        clickable(stepper.findViewById(R.id.minusButtonContainer)!!).performClick()
        clickable(stepper.findViewById(R.id.confirm)!!).performClick()
        idleFor(1000)
        page.findViewById<View>(R.id.submit).performClick()
        val preview = api.awaitMain { idleFor(50); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== stepper } }
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val done = api.awaitMain { idleFor(50); api.state.withdrawals.singleOrNull() }
        assertEquals(BigDecimal("25000.00") to BigDecimal("239"), done.amount to done.fee)
        assertEquals(BigDecimal("5000.00"), api.state.wallets[user.id])
        assertEquals(150, api.state.rewardPoints[user.id])
    }

    /** The withdraw screen reached as a user does, from the user tab's wallet, and its bank-card tab's page. */
    private fun bankTabFromWallet(): Pair<WithdrawActivity, View> {
        val main = api.startMainFromLauncher()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        idleFor(1000)
        clickable(main.findViewById(R.id.wallet)).performClick()
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, api.awaitMain { idleFor(100); shadowOf(main).nextStartedActivity }).setup().get()
        idleFor(1000)
        clickable(wallet.findViewById(R.id.withdraw)).performClick()
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        clickable(api.awaitText(screen, screen.getString(R.string.second_tab_title))).performClick()
        return screen to api.awaitMain { idleFor(100); screen.supportFragmentManager.findFragmentByTag("f2")?.view }
    }

    /** A signed-in user whose name is verified, with [balance] and one bound debit card. */
    private fun withCard(balance: String, needsSms: Boolean): ServerState.User {
        val user = api.signInApp()
        user.realName = "Li Lei"
        api.state.wallets[user.id] = BigDecimal(balance)
        api.state.boundCards.add(BoundCard("B1", user.id, "CMB", "Merchants Bank", "6225880000004321", needsSms = needsSms))
        return user
    }

    @Test
    fun withdrawingToAlipayOnItsTabConfirmsTheFee() {
        val user = withCard(balance = "200.00", needsSms = true)
        val screen = open()
        val page = api.awaitMain { idleFor(100); screen.supportFragmentManager.findFragmentByTag("f1")?.view }
        api.awaitMain { idleFor(100); findText(page, "Alipay ${user.mobile.takeLast(4)}") }
        idleFor(1000)

        page.findViewById<EditText>(R.id.amountInput).setText("50")
        idleFor(500)
        page.findViewById<View>(R.id.submit).performClick()
        val preview = api.awaitMain { idleFor(50); ShadowDialog.getLatestDialog() as? AlertDialog }
        assertTrue(api.state.withdrawals.isEmpty())
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val done = api.awaitMain { idleFor(50); api.state.withdrawals.singleOrNull() }
        assertEquals("alipay" to BigDecimal("50.00"), done.cardId to done.amount)
        assertEquals(BigDecimal("150.00"), api.state.wallets[user.id])
    }

    /** The bank-card tab's page of [screen], once shown. */
    private fun bankTab(screen: WithdrawActivity): View {
        screen.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        return api.awaitMain { idleFor(100); screen.supportFragmentManager.findFragmentByTag("f2")?.view }
    }

    /** Waits until the account row shows the bound card; on failure tells the last toast. */
    private fun cardShown(screen: View) = try {
        api.awaitMain { idleFor(100); findText(screen, "Merchants Bank (4321)") }
    } catch (e: AssertionError) {
        throw AssertionError("last toast: ${ShadowToast.getTextOfLatestToast()}", e)
    }

    /** Opens the withdraw screen as the wallet does, through the payment router. */
    private fun open(): WithdrawActivity {
        var started: Intent? = null
        PaymentRouter.startWithdraw(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        })
        return Robolectric.buildActivity(WithdrawActivity::class.java, started!!).setup().get()
    }
}
