/*
 * Tests the invitation-code step that follows a login with a mobile number the test server hasn't
 * seen, and the step's launch from the invitation entry. loginAsNewAccount starts the login from a
 * host screen and builds the login activity from the started intent. It then submits the number
 * and builds the invitation step from the intent the login starts next. Results are passed back by
 * hand: the step's result code is given to the login's shadow as the result of the activity it
 * started.
 */
package com.netease.buff.account.invitation.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.listing.router.LoginNavigator
import com.netease.buff.R
import com.netease.buff.account.login.activity.LoginActivity
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.inviteCodeOf
import server.invitations

/**
 * A first login asks a new account for an invitation code: the inviter's code records who invited
 * it and closes the login; the account's own code is refused; the step can be skipped. The
 * invitation entry opens the same step.
 */
@RunWith(RobolectricTestRunner::class)
class FillInviteCodeActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theInvitersCodeRecordsTheInvitationAndEndsTheLogin() {
        val inviter = api.state.addUser("Ann", "10000000011")
        val (login, screen) = loginAsNewAccount("10000000021")

        // The inviter's code is entered in lower case, so the step must accept it in that case.
        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText(api.state.inviteCodeOf(inviter).lowercase())
        screen.findViewById<View>(R.id.submit).performClick()

        // Waits until the step finishes after the submit.
        api.awaitMain { idleFor(100); screen.isFinishing.takeIf { it } }
        // The login created this account on the server; !! fails the test if it did not.
        val newcomer = api.state.userByMobile("10000000021")!!
        assertEquals(inviter.id, api.state.invitations.invitedBy[newcomer.id])
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Delivers the step's result to the login as the result of its started-for-result intent;
        // with RESULT_OK the login must finish.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, shadowOf(screen).resultCode, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun theAccountsOwnCodeIsRefusedAndTheStepCanBeSkipped() {
        val (_, screen) = loginAsNewAccount("10000000021")
        val newcomer = api.state.userByMobile("10000000021")!!

        // The newcomer's own code, entered as the server gives it.
        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText(api.state.inviteCodeOf(newcomer))
        screen.findViewById<View>(R.id.submit).performClick()

        // Waits for the refusal toast with exactly this text.
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == "You cannot accept your own invitation" } }
        assertFalse(screen.isFinishing)
        // No inviter is recorded after the refusal.
        assertNull(api.state.invitations.invitedBy[newcomer.id])
        val skip = screen.findViewById<TextView>(R.id.skip)
        assertEquals(screen.getString(R.string.fill_invite_code_skip), skip.text.toString())
        skip.performClick()
        // Skipping finishes the step at once, with no idling of the looper.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theInvitationEntryOpensTheStepToCancel() {
        api.signInApp()
        val host = hostScreen()

        // launch gives true when the entry of this type is handled.
        assertTrue(Entry(type = "invitation_code").launch(host))

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FillInviteCodeActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(FillInviteCodeActivity::class.java, intent).setup().get()
        // Opened from the entry, the same button reads as cancel instead of skip.
        assertEquals(screen.getString(R.string.fill_invite_code_cancel), screen.findViewById<TextView>(R.id.skip).text.toString())
    }

    /** Logs in on the login screen with a mobile number the server doesn't know; returns it and the invitation step it opened. */
    private fun loginAsNewAccount(mobile: String): Pair<LoginActivity, FillInviteCodeActivity> {
        val host = hostScreen()
        LoginNavigator.startLogin(host)
        // Built from the intent the navigator started from the host.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)
        login.findViewById<EditText>(R.id.loginMobile).setText(mobile)
        login.findViewById<View>(R.id.loginButton).performClick()
        // peek reads the started intent without taking it off the queue.
        val intent = api.awaitMain { idleFor(100); shadowOf(login).peekNextStartedActivity() }
        assertEquals(FillInviteCodeActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(FillInviteCodeActivity::class.java, intent).setup().get()
        idleFor(100)
        return login to screen
    }
}
