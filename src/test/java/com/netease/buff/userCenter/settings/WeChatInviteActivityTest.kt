package com.netease.buff.userCenter.settings

import android.os.Looper
import android.widget.TextView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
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
import server.UserCenterRoutes
import java.time.Duration

/**
 * The WeChat follow page shows the server's follow code; once the code is sent to the service
 * account, coming back to the page shows the account followed. Signed out, the page asks for a
 * login and closes when the user comes back without one.
 */
@RunWith(RobolectricTestRunner::class)
class WeChatInviteActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun codeSentToTheServiceAccountShowsFollowedOnReturn() {
        api.signInApp()
        val controller = Robolectric.buildActivity(WeChatInviteActivity::class.java,
            WeChatInviteActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        val page = controller.get()
        val code = page.findViewById<TextView>(R.id.verifyCode)
        val button = page.findViewById<TextView>(R.id.goToWeChat)
        val shown = api.awaitMain { idle(); code.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals(page.getString(R.string.buff_user_center_feedback_wechat_invite_go_to_follow), button.text.toString())
        assertTrue(button.isEnabled)

        // The user sends the code in WeChat, then comes back.
        assertTrue(UserCenterRoutes.sendCodeToServiceAccount(api.state, shown))
        controller.pause().stop().restart().start().resume()

        val followed = page.getString(R.string.buff_user_center_feedback_wechat_invite_followed)
        api.awaitMain { idle(); button.text.toString().takeIf { it == followed } }
        assertFalse(button.isEnabled)
    }

    @Test
    fun signedOutThePageAsksForALoginAndClosesWithoutOne() {
        val controller = Robolectric.buildActivity(WeChatInviteActivity::class.java,
            WeChatInviteActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        val page = controller.get()
        assertEquals("com.netease.buff.account.login.activity.LoginActivity", shadowOf(page).nextStartedActivity.component!!.className)

        controller.pause().stop().restart().start().resume()

        assertTrue(page.isFinishing)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
