/*
 * Follows identity verification through Alipay under Robolectric. The screen is launched through
 * BankCardNavigator2 with an ActivityLaunchable that records the intent instead of starting
 * anything, and it is then built from that intent. The controller is kept so the test can pause
 * and resume the screen later. Submitting a name and ID number must open a VIEW intent that
 * carries the cert id the server recorded. Each pause and resume stands for a return from Alipay:
 * before certification a toast shows and no real name is set, and after api.state.certifyAtAlipay
 * the screen finishes with RESULT_OK and the user's real name is set.
 */
package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.listing.router.BankCardNavigator2
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.ps.sparrow.activity.ActivityLaunchable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.certifyAtAlipay
import server.zhimaCerts

/**
 * Identification through Alipay (Zhima): the name and ID number go to the server, the user is sent
 * to Alipay to certify, and back on the screen the certified identity becomes the user's real name.
 */
@RunWith(RobolectricTestRunner::class)
class AlipayIdentificationActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun theIdentityCertifiedInAlipayBecomesTheRealName() {
        val me = api.signInApp()
        var started: Intent? = null
        // The launchable gives out the application context and keeps the intent; the request code
        // is ignored.
        BankCardNavigator2.launchAlipayIdentification(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        }, true)
        // The controller is kept rather than only the activity, because the later returns from
        // Alipay are driven through it.
        val controller = Robolectric.buildActivity(AlipayIdentificationActivity::class.java, started!!).setup()
        val screen = controller.get()

        screen.findViewById<EditText>(R.id.realName).setText("Zhang San")
        screen.findViewById<EditText>(R.id.ssn).setText("110101199003070000")
        idleFor(1000)
        screen.findViewById<View>(R.id.submit).performClick()
        val toAlipay = api.awaitMain { idleFor(50); shadowOf(screen).nextStartedActivity }
        // single() requires that the submit created exactly one certification on the server.
        val cert = api.state.zhimaCerts.single()
        assertEquals(Intent.ACTION_VIEW, toAlipay.action)
        // The cert_id query parameter ties the Alipay page to the server's record.
        assertEquals(cert.id, toAlipay.data?.getQueryParameter("cert_id"))

        // Back from Alipay before certifying: not verified yet, the screen stays.
        controller.pause().resume()
        // The wait ends as soon as any toast exists, and the next line checks its text.
        api.awaitMain { idleFor(50); ShadowToast.getTextOfLatestToast() }
        assertEquals("The verification is not finished yet", ShadowToast.getTextOfLatestToast())
        // me is read again here, so this shows the server has set no real name yet.
        assertNull(me.realName)

        // This certifies on the server side only, and the screen is expected to learn of it at the
        // next resume.
        api.state.certifyAtAlipay(cert.id)
        controller.pause().resume()
        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The real name is the one typed into the form.
        assertEquals("Zhang San", me.realName)
    }
}
