/*
 * Drives the login screen under Robolectric against the api rule's server, and each test seeds a
 * user there before any screen opens. The screen is reached the way the app reaches it: a host
 * activity asks LoginNavigator to start login, and the intent recorded on the host's shadow is
 * built into a LoginActivity. Each test types a mobile number, taps login, waits for the screen to
 * finish and then checks the account that PersistentConfig holds. The second test also carries the
 * country picker's result back into the form. tearDown signs the app out so that one test's
 * account does not carry into the next.
 */
package com.netease.buff.account.login.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.listing.router.LoginNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.rowOf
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
        // The number typed later must be this one, because the login is expected to resolve to
        // Ann's id.
        val ann = api.state.addUser("Ann", "10000000011")
        var loggedIn = false
        val host = hostScreen()
        // The callback only sets a flag, so the last assertion shows that the navigator's onLogin
        // ran.
        LoginNavigator.startLogin(host, onLogin = { loggedIn = true })
        // nextStartedActivity is the intent that startLogin fired from the host, so the login
        // screen gets whatever extras the navigator put in it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)

        login.findViewById<EditText>(R.id.loginMobile).setText("10000000011")
        login.findViewById<View>(R.id.loginButton).performClick()

        // takeIf turns false into null, so the wait yields a value only once the login screen is
        // finishing.
        api.awaitMain { idleFor(100); login.isFinishing.takeIf { it } }
        assertTrue(AppFeatureFlags.isLoggedIn())
        assertEquals(ann.id, PersistentConfig.currentUserId)
        assertEquals("Ann", PersistentConfig.user!!.nickname)
        assertTrue(loggedIn)
    }

    @Test
    fun regionPickedFromTheFormShowsThereAndGoesWithTheLogin() {
        val hui = api.state.addUser("Hui", "61234567")
        val host = hostScreen()
        LoginNavigator.startLogin(host)
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idleFor(100)
        val region = login.findViewById<TextView>(R.id.loginRegion)
        // With nothing picked yet, the form shows +86.
        assertEquals("+86", region.text.toString())

        region.performClick()
        // Tapping the region asks for a result, and the same request intent is needed later to
        // hand the picker's answer back.
        val request = shadowOf(login).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(PickCountryActivity::class.java, request).setup().get()
        rowOf(api.awaitText(picker, "Hong Kong")).performClick()
        api.awaitMain { idleFor(100); picker.isFinishing.takeIf { it } }
        // The two activities are built separately, so the picker's result code and intent are
        // delivered to the login screen by hand.
        shadowOf(login).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idleFor(100)
        // Picking the Hong Kong row changes the prefix shown from +86 to +852.
        assertEquals("+852", region.text.toString())

        login.findViewById<EditText>(R.id.loginMobile).setText("61234567")
        login.findViewById<View>(R.id.loginButton).performClick()
        api.awaitMain { idleFor(100); login.isFinishing.takeIf { it } }
        // The login made with the picked region resolves to Hui's account.
        assertEquals(hui.id, PersistentConfig.currentUserId)
    }
}
