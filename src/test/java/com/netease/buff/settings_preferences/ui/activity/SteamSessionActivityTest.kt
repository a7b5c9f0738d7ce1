/*
 * Checks the Steam session entry on the preferences page and the session page it opens, against a
 * local API server. The entry tests open preferences through the navigator and wait for the entry
 * to show. One of them first waits until the app's Steam account store holds an account; the other
 * signs in with none. The page tests build the session page from the intent its launch method
 * starts. They then expect either the page loaded in the WebView after the login was handed to the
 * server, or the server's refusal text with nothing loaded.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.view.View
import android.webkit.WebView
import app.userCenter.request.SyncSteamCookieToServerRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import android.widget.TextView
import app.listing.router.PreferencesNavigator
import app.market.steam.SteamAccountStore
import app.market.steam.SteamMarket
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The preferences' Steam session entry shows the session unauthorized and opens the authorization
 * page for a user with a bound Steam account; without one it only says an account is needed. The
 * page loads once the server previewed the Steam login the app handed over; without that login the
 * server's refusal shows instead.
 */
@RunWith(RobolectricTestRunner::class)
class SteamSessionActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theEntryOpensTheAuthorizationPageForABoundSteamAccount() {
        val user = api.signInApp()
        user.steamId = "76561198000000042"
        val host = hostScreen()
        // Counts polls so a refresh is requested on the first poll and on every twentieth one
        // after it (polls 1, 21, 41, …), not on each poll.
        var waited = 0
        api.awaitMain {
            if (waited++ % 20 == 0) SteamMarket.refresh(host)
            // Null while the account store is empty, so the wait ends once a refresh has filled
            // it.
            SteamAccountStore.accounts.takeIf { it.isNotEmpty() }
        }
        val prefs = openPreferences(host)
        // No login was handed to the server in this test, and the status must read off.
        assertEquals(prefs.getString(R.string.preferences_steam_session_off), prefs.findViewById<TextView>(R.id.steamSessionStatus).text.toString())

        prefs.findViewById<View>(R.id.steamSessionContainer).performClick()

        val intent = shadowOf(prefs).nextStartedActivity
        assertEquals(SteamSessionActivity::class.java.name, intent.component!!.className)
        // trimEnd('/') keeps a base URL that ends in a slash from doubling it: a base ending in
        // /api/ gives /api/market/m/steam_session/authentication.
        assertEquals(api.baseUrl.trimEnd('/') + "/market/m/steam_session/authentication", intent.getStringExtra("url"))
        assertEquals(prefs.getString(R.string.preferences_steam_session_title), intent.getStringExtra("title"))
    }

    @Test
    fun thePageOpensOnceTheServerHasTheSteamLogin() {
        val user = api.signInApp()
        user.steamId = "76561198000000042"
        // Hands the login to the server with the app's own request before the page opens; the JSON
        // carries one cookie for the same Steam id as the user.
        api.execute(SyncSteamCookieToServerRequest("""[{"key":"steamLoginSecure","value":"76561198000000042%7C%7Cs"}]""", "76561198000000042"))

        val page = Robolectric.buildActivity(SteamSessionActivity::class.java, sessionPageIntent()).setup().get()

        val pageUrl = api.baseUrl.trimEnd('/') + "/market/m/steam_session/authentication"
        val webView = page.findViewById<WebView>(R.id.webView)
        // The wait ends only when the WebView's last loaded URL is exactly the authentication
        // page.
        api.awaitMain { idleFor(100); shadowOf(webView).lastLoadedUrl?.takeIf { it == pageUrl } }
        // Finds this user's session token by searching the server's sessions for the user's id;
        // first throws if none matches.
        val token = api.state.sessions.entries.first { it.value == user.id }.key
        // Fetches the page outside the app with a plain OkHttp client and the session cookie, to
        // see what the server serves this user.
        val served = OkHttpClient().newCall(Request.Builder().url(pageUrl).header("Cookie", "session=$token").build()).execute()
        assertEquals("text/html; charset=utf-8", served.header("Content-Type"))
    }

    @Test
    fun withoutTheSteamLoginTheServersRefusalShowsInPlaceOfThePage() {
        // Binds a Steam id but hands no login to the server, which is the only difference from the
        // test above.
        api.signInApp().steamId = "76561198000000042"

        val page = Robolectric.buildActivity(SteamSessionActivity::class.java, sessionPageIntent()).setup().get()

        api.awaitText(page, "Steam Session Authentication Not Pass")
        // The refusal takes the page's place: the WebView has loaded no URL at all.
        assertNull(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /** The page as the preferences' entry opens it. */
    private fun sessionPageIntent(): android.content.Intent {
        // Launching from a host screen yields the intent the entry itself would start, extras
        // included, instead of one built here.
        val host = hostScreen()
        SteamSessionActivity.launch(host)
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun withoutASteamAccountTheEntryOnlySaysOneIsNeeded() {
        api.signInApp()
        val prefs = openPreferences(hostScreen())

        prefs.findViewById<View>(R.id.steamSessionContainer).performClick()

        // Without a Steam account the tap starts no activity, and only a toast with the
        // account-required text shows.
        assertNull(shadowOf(prefs).nextStartedActivity)
        assertEquals(prefs.getString(R.string.preferences_steam_account_required), ShadowToast.getTextOfLatestToast())
    }

    /** The preferences page, opened as the app opens it, once its Steam session entry shows. */
    private fun openPreferences(host: com.netease.buff.core.BuffActivity): PreferencesActivity {
        PreferencesNavigator.startPreferences(host)
        val prefs = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val entry = prefs.findViewById<View>(R.id.steamSessionContainer)
        // Returns null while the entry is hidden; after it shows, a further idle runs before the
        // page is handed back for tapping.
        api.awaitMain { idleFor(100); (entry.visibility == View.VISIBLE).takeIf { it } }
        idleFor(1000)
        return prefs
    }
}
