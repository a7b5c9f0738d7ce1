/*
 * Robolectric tests of IfHoldIDCardActivity, opened with the intent from
 * BankCardNavigator2.ifHoldIdCardIntent. CertTypeConfig.update sets which checks are offered
 * before the page opens. openPage waits until the scroll view is visible. Every tap goes through
 * click, which moves the clock a second on, taps and idles 100 ms. The tests follow the nonIdCard
 * tap either to the chooser and back, or to a toast with nothing started.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import app.listing.router.BankCardNavigator2
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.model.CertTypeConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import server.offeredCertTypes
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A verified user without an ID card picks another way to prove their identity: with document
 * and manual checks offered, the chooser opens, and picking the manual check closes both pages;
 * with none offered, the page says so and stays.
 */
@RunWith(RobolectricTestRunner::class)
class IfHoldIDCardActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Clearing the config keeps one test's offered checks from deciding the next test's
        // options.
        CertTypeConfig.clear()
        signOutApp()
    }

    @Test
    fun withoutAnIdCardTheManualCheckIsPickedFromTheChooser() {
        api.signInApp().realName = "Zhang San"
        // The config offers KYC, with two attempts left, and the manual check.
        CertTypeConfig.update(CertTypeConfig(
            certTypes = listOf(CertTypeConfig.CertType.KYC, CertTypeConfig.CertType.MANUAL),
            kycCertInfo = CertTypeConfig.KycCertInfo(status = null, remainingAttempts = 2),
        ))
        val page = openPage()

        click(page.findViewById(R.id.nonIdCard))
        // This start is taken from the queue, and its intent is reused below as the request whose
        // result the page receives.
        val chooserStart = shadowOf(page).nextStartedActivityForResult
        assertEquals(NonIDCardVerificationActivity::class.java.name, chooserStart.intent.component!!.className)
        val chooser = Robolectric.buildActivity(NonIDCardVerificationActivity::class.java, chooserStart.intent).setup().get()
        click(chooser.findViewById(R.id.manual))

        assertEquals("com.netease.buff.bank_card.ui.RealNameManualVerifyActivity", shadowOf(chooser).nextStartedActivity.component!!.className)
        assertTrue(chooser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        // The chooser is built separately, so its RESULT_OK is delivered to the page by hand; the
        // page must finish on it.
        shadowOf(page).receiveResult(chooserStart.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutAnIdCardAndNoOtherCheckOfferedThePageSaysSoAndStays() {
        api.signInApp().realName = "Zhang San"
        // Both the local config and the server's offered types are narrowed to the bank card, so
        // no other check is offered from either side.
        CertTypeConfig.update(CertTypeConfig(certTypes = listOf(CertTypeConfig.CertType.BANK_CARD)))
        api.state.offeredCertTypes.retainAll(listOf("bank_card"))
        val page = openPage()

        click(page.findViewById(R.id.nonIdCard))

        assertEquals(page.getString(R.string.no_available_verification), ShadowToast.getTextOfLatestToast())
        // A null next start means the tap opened nothing.
        assertNull(shadowOf(page).nextStartedActivity)
        assertFalse(page.isFinishing)
    }

    /** Opens the page as the identity router does and waits for its content. */
    private fun openPage(): IfHoldIDCardActivity {
        val page = Robolectric.buildActivity(IfHoldIDCardActivity::class.java,
            BankCardNavigator2.ifHoldIdCardIntent(RuntimeEnvironment.getApplication())).setup().get()
        val content = page.findViewById<View>(R.id.scrollView)
        // The content view stays hidden until the page has loaded, so the wait polls its
        // visibility.
        api.awaitMain { idle(); content.takeIf { it.visibility == View.VISIBLE } }
        return page
    }

    /** Taps [view] once the clock is past the app's double-tap guard. */
    private fun click(view: View) {
        // A full second on the clock keeps each tap clear of the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
