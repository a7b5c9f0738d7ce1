/*
 * Launches one web entry through EntryLauncher twice and checks the WebActivity each launch
 * builds: the URL its WebView loads, the toolbar title before and after the page reports its own,
 * and whether a session cookie exists for the test server's base URL. The CookieManager is emptied
 * right before each launch, so each cookie check reflects only what that launch wrote. The @After
 * hook empties it again and signs out, so later tests start with no cookies and no signed-in user.
 */
package com.netease.buff.entry

import android.webkit.CookieManager
import android.webkit.WebView
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.launchable

/**
 * A web entry opens the web screen on its URL under its title, which the page's own title then
 * replaces; opened from the app the page runs with the user's session, opened from a web page
 * without it.
 */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * This host differs from api.baseUrl, and the cookie checks below look at api.baseUrl, so they
     * test cookies written for the app's server rather than for the page's host.
     */
    private val url = "https://news.example/promo"

    @After
    fun tearDown() {
        CookieManager.getInstance().removeAllCookies(null)
        signOutApp()
    }

    @Test
    fun webEntryLoadsItsUrlUnderItsTitleLoggedInOnlyWhenTheAppOpensIt() {
        val user = api.signInApp()
        // Looks up the token in the session map (token to user id) by its value; first throws if
        // sign-in made no session for this user. The cookie must carry exactly this token.
        val token = api.state.sessions.entries.first { it.value == user.id }.key
        val entry = Entry(Entry.Type.WEB.value, url = url, title = "Promo")
        // Empties the jar after sign-in, so any session cookie seen later was written by the
        // launch.
        CookieManager.getInstance().removeAllCookies(null)

        val host = hostScreen()
        assertTrue(EntryLauncher.launch(host.launchable, entry))
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        assertEquals(url, api.awaitMain { idleFor(100); shadowOf(webView).lastLoadedUrl })
        val toolbar = web.findViewById<ToolbarView>(R.id.toolbar)
        assertEquals("Promo", toolbar.title.toString())
        assertTrue(CookieManager.getInstance().getCookie(api.baseUrl).orEmpty().contains("session=$token"))
        // Acts as the page reporting its document title through the chrome client; the toolbar
        // must switch from the entry's "Promo" to it.
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Spring sale")
        assertEquals("Spring sale", toolbar.title.toString())

        // The same entry, opened by a link of a web page.
        CookieManager.getInstance().removeAllCookies(null)
        // fromWebview = true takes the path a link inside a page uses; the callback is left empty
        // because the launch is asserted to succeed.
        assertTrue(EntryLauncher.tryLaunch(host.launchable, entry, null, fromWebview = true) {})
        val fromPage = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val pageView = fromPage.findViewById<WebView>(R.id.webView)
        assertEquals(url, api.awaitMain { idleFor(100); shadowOf(pageView).lastLoadedUrl })
        // Null rather than a missing "session=" part: nothing at all was written for the server on
        // this path.
        assertNull(CookieManager.getInstance().getCookie(api.baseUrl))
    }
}
