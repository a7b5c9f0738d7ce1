/*
 * Opens the e-pay authorisation screen through the same jump a "needs authorisation" link uses,
 * with a do-nothing launchable. It then requests an SMS code and reads the code the in-memory
 * server recorded. The test types that code and submits, then checks the screen finished with
 * RESULT_OK and that the server's authorised set now holds the user.
 */
package com.netease.buff.pay_settings.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.jumper.EjzbNeedAuthJump
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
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
import server.ejzbAuthorised
import server.ejzbCodes

/**
 * Authorising the e-pay account from the "needs authorisation" link: the SMS code sent on request
 * confirms it, and the server then counts the user as authorised.
 */
@RunWith(RobolectricTestRunner::class)
class EjzbAuthActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun theSmsCodeAuthorisesTheAccount() {
        val me = api.signInApp()
        // The jump only needs a context to build its intent, so starting an activity through this
        // launchable does nothing; the test builds the screen itself from the returned intent.
        val launchable = object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) = Unit
        }
        // The jump returns a nullable intent, and !! fails the test when it gives none for this
        // entry and params.
        val intent = EjzbNeedAuthJump(launchable, Entry("ejzb_need_auth", params = """{"item_id":"I1"}"""), false)!!
        val screen = Robolectric.buildActivity(EjzbAuthActivity::class.java, intent).setup().get()
        idleFor(1000)

        screen.findViewById<View>(R.id.sendCode).performClick()
        // The code is taken from the server's list of sent codes, not from the screen; the last
        // entry is the one this tap produced.
        val sent = api.awaitMain { idleFor(50); api.state.ejzbCodes.lastOrNull() }
        // Waits until the send button is enabled again before the code is typed and submitted.
        api.awaitMain { idleFor(50); screen.findViewById<View>(R.id.sendCode).isEnabled.takeIf { it } }
        screen.findViewById<EditText>(R.id.authCode).setText(sent.code)
        screen.findViewById<View>(R.id.submit).performClick()

        api.awaitMain { idleFor(50); screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The authorisation is checked in server state, not only on screen.
        assertTrue(me.id in api.state.ejzbAuthorised)
    }
}
