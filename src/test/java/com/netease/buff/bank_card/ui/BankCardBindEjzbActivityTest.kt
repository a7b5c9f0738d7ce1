/*
 * Robolectric tests of the bank card binding flow with isEjzbEnabled on, run against the server
 * state held by ApiServerRule. openVerification registers a supported bank, starts the binding
 * screen through BankCardNavigator and fills and submits its form. It then builds the verification
 * screen from the intent the binding screen started for result. Each test taps sendCode, waits for
 * the server to record a code and for the sent toast, types a code and submits. tearDown turns the
 * flag off and signs out, so neither carries into the next test.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.listing.router.BankCardBindMode
import app.listing.router.BankCardNavigator
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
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
import org.robolectric.shadows.ShadowToast
import server.SupportedBank
import server.boundCards
import server.ejzbCodes
import server.supportedBanks

/**
 * Binding a card with the e-pay account on: the card is looked up for its bank, the SMS code sent
 * for it confirms the binding, the card is bound on the server (identifying the user by it) and the
 * binding screen hands the result back; a wrong code binds nothing.
 */
@RunWith(RobolectricTestRunner::class)
class BankCardBindEjzbActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        UserInfoConfigStore.isEjzbEnabled = false
        signOutApp()
    }

    @Test
    fun theCardConfirmedBySmsCodeIsBound() {
        val me = api.signInApp()
        // The expected label is the registered bank's name plus the card's last four digits:
        // 6217000000000004 gives "(0004)".
        val (bindScreen, verifyScreen) = openVerification(BankCardBindMode.IDENTIFICATION)
        assertEquals("Construction Bank (0004)", verifyScreen.findViewById<TextView>(R.id.cardInfo).text.toString())

        verifyScreen.findViewById<View>(R.id.sendCode).performClick()
        // The lambda returns null until the server has recorded a code, so the wait goes on until
        // then; the record supplies the code to type.
        val sent = api.awaitMain { idleFor(50); api.state.ejzbCodes.lastOrNull() }
        // Waiting for the toast as well means the screen has handled the send before the code is
        // typed.
        awaitCodeSent()
        verifyScreen.findViewById<EditText>(R.id.authCode).setText(sent.code)
        verifyScreen.findViewById<View>(R.id.submit).performClick()
        // takeIf turns false into null, so the wait goes on until the screen finishes.
        api.awaitMain { idleFor(50); verifyScreen.isFinishing.takeIf { it } }

        // single() also fails if more or fewer than one card was bound.
        val card = api.state.boundCards.single()
        assertEquals(me.id, card.userId)
        assertEquals("6217000000000004", card.number)
        assertEquals("CCB", card.bankId)
        // The real name on the server's user record comes from the name typed on the binding
        // screen.
        assertEquals("Li Si", me.realName)
        val verified = shadowOf(verifyScreen)
        assertEquals(Activity.RESULT_OK, verified.resultCode)
        // The two screens are built separately, so the verification result is handed to the
        // binding screen by hand, together with the intent it started for result. That start is
        // still queued because openVerification only peeked at it.
        shadowOf(bindScreen).receiveResult(shadowOf(bindScreen).nextStartedActivityForResult.intent, verified.resultCode, verified.resultIntent)
        assertTrue(bindScreen.isFinishing)
        // The binding screen returns the bound card under the "_result" extra, and its id must
        // match the server's card.
        val result = shadowOf(bindScreen).resultIntent.getSerializableExtra("_result") as BankCardNavigator.BindCardResultArgs
        assertEquals(card.id, result.cardId)
    }

    @Test
    fun aWrongSmsCodeBindsNothing() {
        // BIND_NEW_CARD mode skips the name fields in openVerification, so the user's real name is
        // set up front.
        api.signInApp().realName = "Li Si"
        val (_, verifyScreen) = openVerification(BankCardBindMode.BIND_NEW_CARD)
        verifyScreen.findViewById<View>(R.id.sendCode).performClick()
        val sent = api.awaitMain { idleFor(50); api.state.ejzbCodes.lastOrNull() }
        awaitCodeSent()

        // Whichever of the two codes differs from the sent one is typed, so the code never
        // matches.
        verifyScreen.findViewById<EditText>(R.id.authCode).setText(if (sent.code == "111111") "222222" else "111111")
        verifyScreen.findViewById<View>(R.id.submit).performClick()
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { it == "The SMS code is wrong" } }

        assertTrue(api.state.boundCards.isEmpty())
        // The screen stays open after a wrong code.
        assertTrue(!verifyScreen.isFinishing)
    }

    private fun awaitCodeSent() =
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast()?.takeIf { it == "The SMS code was sent" } }

    /** Opens the binding as the navigator does with the e-pay account on, and sends a card to verification. */
    private fun openVerification(mode: BankCardBindMode): Pair<Activity, Activity> {
        // The bank's prefix "6217" matches the start of the card number typed below, so the card's
        // bank can be looked up.
        api.state.supportedBanks.add(SupportedBank("CCB", "Construction Bank", "C", "6217"))
        UserInfoConfigStore.isEjzbEnabled = true
        // The launchable only records the intent, so the test can check the target class and build
        // the screen itself.
        var started: Intent? = null
        BankCardNavigator.startBindBankCard(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        }, mode)
        assertEquals(BankCardBindEjzbActivity::class.java.name, started!!.component!!.className)
        val bindScreen = Robolectric.buildActivity(BankCardBindEjzbActivity::class.java, started!!).setup().get()

        if (mode == BankCardBindMode.IDENTIFICATION) {
            bindScreen.findViewById<EditText>(R.id.realName).setText("Li Si")
            bindScreen.findViewById<EditText>(R.id.ssn).setText("110101199003070011")
        }
        bindScreen.findViewById<EditText>(R.id.cardNumber).setText("6217000000000004")
        bindScreen.findViewById<EditText>(R.id.mobile).setText("13800000001")
        // Advances the main looper clock a second before the submit tap.
        idleFor(1000)
        bindScreen.findViewById<View>(R.id.submit).performClick()
        // peek leaves the start in the queue for the first test to take later.
        val toVerify = api.awaitMain { idleFor(50); shadowOf(bindScreen).peekNextStartedActivityForResult() }
        val verifyScreen = Robolectric.buildActivity(EjzbUpgradeAndVerifyActivity::class.java, toVerify.intent).setup().get()
        idleFor(1000)
        return bindScreen to verifyScreen
    }
}
