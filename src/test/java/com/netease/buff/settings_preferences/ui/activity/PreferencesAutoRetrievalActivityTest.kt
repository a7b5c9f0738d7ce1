/*
 * Drives the auto-retrieval page through Robolectric against a local API server whose state each
 * test seeds directly. Each test signs in, writes user meta on the server, opens the page through
 * the entry launcher, and builds the activity from the intent the host screen was asked to start.
 * The first test saves no Steam cookie and expects the missing-session text. The second saves a
 * cookie, flips the switch, and checks both the stored flag and the login the server now holds.
 */
package com.netease.buff.settings_preferences.ui.activity

import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import android.webkit.CookieManager
import android.widget.CompoundButton
import com.netease.buff.account.network.UserRequest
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
import server.SteamSettingsRoutes

/**
 * The auto-retrieval page (deep link `settings/preferences/auto_retrieval`) reads the user's
 * setting from the server and, while no Steam session is saved on the device, asks for one
 * instead of offering the switch; with one, switching it on hands the Steam login to the server
 * and saves the setting there.
 */
@RunWith(RobolectricTestRunner::class)
class PreferencesAutoRetrievalActivityTest {

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets a fresh
     * rule and server state.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Runs after every test, passed or failed, so the next test does not start signed in.
     */
    @After
    fun tearDown() = signOutApp()

    @Test
    fun withoutASavedSteamSessionThePageAsksForOne() {
        val user = api.signInApp()
        // The flag is true here, yet the expected text is the missing-session message, so the
        // absent cookie, not the flag, decides what shows.
        api.state.userMeta.getOrPut(user.id) { mutableMapOf() }["auto_accept_state"] = true
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.PREFERENCES_SETTING_AUTO_RETRIEVAL.value))
        // The activity is built from the intent the launch left on the host rather than created
        // bare, so the entry's routing and extras are exercised too.
        val page = Robolectric.buildActivity(PreferencesAutoRetrievalActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        api.awaitText(page, page.getString(R.string.steam_cookie_missing))
    }

    @Test
    fun switchingAutoAcceptOnHandsTheSteamLoginOverAndSavesIt() {
        val user = api.signInApp()
        user.steamId = "76561198000000007"
        api.execute(UserRequest())
        // Seeds the flag off together with a session authentication state, so the switch starts
        // unchecked and is offered.
        api.state.userMeta.getOrPut(user.id) { mutableMapOf() }.putAll(mapOf("auto_accept_state" to false, "steam_session_authentication_state" to "1"))
        // Puts a Steam login cookie in the WebView cookie store; the first test sets none, and
        // that is the difference between the two tests.
        CookieManager.getInstance().setCookie("https://steamcommunity.com", "steamLoginSecure=76561198000000007%7C%7Csession")
        val host = hostScreen()
        EntryLauncher.launch(host, Entry(type = Entry.Type.PREFERENCES_SETTING_AUTO_RETRIEVAL.value))
        val page = Robolectric.buildActivity(PreferencesAutoRetrievalActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val switch = page.findViewById<CompoundButton>(R.id.autoRetrievalSwitch)
        // The polled block returns null until the switch is shown, so the unchecked assertion runs
        // only after the server's setting has reached the page.
        api.awaitMain { idleFor(100); switch.takeIf { it.isShown } }
        assertFalse(switch.isChecked)

        switch.performClick()

        // The page finishing after the click is the signal that the save is over; only then are
        // the server's flag and stored login read.
        api.awaitMain { idleFor(100); page.isFinishing.takeIf { it } }
        assertEquals(true, api.state.userMeta[user.id]!!["auto_accept_state"])
        // The login on the server must be for the same id as the cookie saved above.
        assertTrue(SteamSettingsRoutes.hasLogin(api.state, "76561198000000007"))
    }
}
