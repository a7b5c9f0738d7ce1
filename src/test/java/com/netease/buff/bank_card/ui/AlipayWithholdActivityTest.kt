/*
 * Tests the withholding agreement screen, built from BankCardNavigator's intent, with its
 * controller kept for the lifecycle steps. The screen loads its state from the server and shows
 * Not signed. The sign button must fire a VIEW intent whose order_id the test then signs on the
 * server through signWithholdAtAlipay, and a pause and resume stands for the user's return from
 * Alipay. After that the screen must read Signed, show the signing account and hide the sign
 * button, and the server's agreement for the user must be signed.
 */
package com.netease.buff.bank_card.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.listing.router.BankCardNavigator
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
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
import server.signWithholdAtAlipay
import server.withholdAgreementOf

/**
 * The Alipay withholding agreement: unsigned, the user is sent to Alipay to sign it, and back on
 * the screen the signed agreement shows with the Alipay account that signed.
 */
@RunWith(RobolectricTestRunner::class)
class AlipayWithholdActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun theAgreementSignedInAlipayShowsAsSigned() {
        val me = api.signInApp()
        val intent = BankCardNavigator.createAlipayWithholdIntent(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(AlipayWithholdActivity::class.java, intent).setup()
        val screen = controller.get()
        val stateText = screen.findViewById<TextView>(R.id.stateText)
        // stateText stays empty until the server answers, so the wait is for any text at all.
        api.awaitMain { idleFor(50); stateText.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("Not signed", stateText.text.toString())

        idleFor(1000)
        screen.findViewById<View>(R.id.sign).performClick()
        val toAlipay = api.awaitMain { idleFor(50); shadowOf(screen).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, toAlipay.action)
        // The order id comes from the URI the app opened, so the test signs the order that the app
        // created.
        val orderId = toAlipay.data!!.getQueryParameter("order_id")!!

        api.state.signWithholdAtAlipay(orderId, "buyer@example.com")
        // Nothing is clicked after this: the resume alone must bring the screen to Signed.
        controller.pause().resume()
        api.awaitMain { idleFor(50); stateText.text.toString().takeIf { it == "Signed" } }
        // The account shown is the one passed to signWithholdAtAlipay.
        assertEquals("buyer@example.com", screen.findViewById<TextView>(R.id.account).text.toString())
        assertFalse(screen.findViewById<View>(R.id.sign).isShown)
        assertTrue(api.state.withholdAgreementOf(me.id).signed)
    }
}
