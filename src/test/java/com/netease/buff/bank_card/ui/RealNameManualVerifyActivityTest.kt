/*
 * Robolectric tests of RealNameManualVerifyActivity, opened as
 * BankCardNavigator2.launchRealNameManual starts it from a host screen. pick answers each picture
 * slot's picker with a content URI whose bytes are registered on the shadow content resolver. The
 * first test checks that the server request holds both pictures in slot order, that the page
 * closes with RESULT_OK and that a reopened page shows the waiting text without the bottom bar.
 * The second test checks that one picture leaves submit disabled and sends nothing.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.listing.router.BankCardNavigator2
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.model.CertTypeConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ManualCertRoutes

/**
 * The manual real-name check: the two pictures go up and the request reaches the server for
 * review, after which the page closes and shows that it waits; with one picture it can't be sent.
 */
@RunWith(RobolectricTestRunner::class)
class RealNameManualVerifyActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        CertTypeConfig.clear()
        signOutApp()
    }

    @Test
    fun bothPicturesAreSentForReview() {
        val me = api.signInApp()
        CertTypeConfig.update(CertTypeConfig(certTypes = listOf(CertTypeConfig.CertType.MANUAL)))
        val page = openPage()

        // Distinct bytes per slot let the order of the pictures in the request be checked.
        pick(page, R.id.alipayAddImage, byteArrayOf(1, 2, 3))
        pick(page, R.id.idCardAddImage, byteArrayOf(4, 5, 6))
        assertTrue(page.findViewById<View>(R.id.submit).isEnabled)
        idleFor(1000)
        page.findViewById<View>(R.id.submit).performClick()

        // If no request arrives, the last toast is added to the failure to show why.
        val request = try {
            api.awaitMain { idleFor(100); ManualCertRoutes.requests(api.state)[me.id] }
        } catch (e: AssertionError) {
            throw AssertionError("no request; last toast: ${ShadowToast.getTextOfLatestToast()}", e)
        }
        // request.pictures holds image ids; mapping them to their stored bytes checks the order,
        // with the alipay slot first and the ID card second.
        assertEquals(listOf(listOf<Byte>(1, 2, 3), listOf<Byte>(4, 5, 6)), request.pictures.map { api.state.images[it]!!.toList() })
        api.awaitMain { idleFor(200); page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        // The reopened page learns about the pending request from the server and switches to its
        // waiting state.
        val again = openPage()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.waitForProcessText).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.bottomBar).visibility)
    }

    @Test
    fun withOnePictureTheRequestCannotBeSent() {
        // No CertTypeConfig is set here; the submit state depends on the picture count alone.
        api.signInApp()
        val page = openPage()

        pick(page, R.id.alipayAddImage, byteArrayOf(1, 2, 3))

        assertFalse(page.findViewById<View>(R.id.submit).isEnabled)
        assertTrue(ManualCertRoutes.requests(api.state).isEmpty())
    }

    /** Opens the page as the identity router does. */
    private fun openPage(): RealNameManualVerifyActivity {
        val host = hostScreen()
        BankCardNavigator2.launchRealNameManual(host)
        val page = Robolectric.buildActivity(RealNameManualVerifyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(1000)
        return page
    }

    /** Taps the picture slot [slot] and answers the system picker with a picture of [bytes]. */
    private fun pick(page: Activity, slot: Int, bytes: ByteArray) {
        idleFor(1000)
        page.findViewById<View>(slot).performClick()
        val started = shadowOf(page).nextStartedActivityForResult
        // The slot id goes into the URI, so the two slots never share a picture.
        val picture = Uri.parse("content://media/picked/$slot")
        // The shadow resolver serves these bytes when the page opens the URI.
        shadowOf(page.contentResolver).registerInputStream(picture, bytes.inputStream())
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picture))
        // Half a second lets the page read and show the picture before the next step.
        idleFor(500)
    }
}
