package com.netease.buff.account.login.activity

import android.view.View
import android.widget.EditText
import app.listing.router.LoginNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signOutApp
import features.AppFeatureFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logging in with a mobile number makes that server account the app's current one and closes the login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun loginWithAMobileNumberSignsThatAccountIn() {
        val ann = api.state.addUser("Ann", "10000000011")
        var loggedIn = false
        val host = hostScreen()
        LoginNavigator.startLogin(host, onLogin = { loggedIn = true })
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)

        login.findViewById<EditText>(R.id.loginMobile).setText("10000000011")
        login.findViewById<View>(R.id.loginButton).performClick()

        api.awaitMain { idleFor(100); login.isFinishing.takeIf { it } }
        assertTrue(AppFeatureFlags.isLoggedIn())
        assertEquals(ann.id, PersistentConfig.currentUserId)
        assertEquals("Ann", PersistentConfig.user!!.nickname)
        assertTrue(loggedIn)
    }
}
