/*
 * Checks the web fragment inside the dota2 wiki detail screen. The signed-in user's session token
 * is looked up on the fake server. The detail screen is started through the navigator and built
 * from the intent the host screen started. The test then reads the loaded URL, the title and the
 * session cookie, and drives the web view client's link handling with hand-made link requests.
 */
package web

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.R
import com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiDetailActivity
import com.netease.buff.entry.MainActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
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
import util.launchable

/**
 * A web page embedded in a screen (the wiki's item page) loads its URL with the user's session
 * under the screen's title; a link of the page to one of the app's pages opens that page, other
 * links stay in the page.
 */
@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Cookies are cleared after each test as well, so the session cookie does not carry into
        // the next one.
        CookieManager.getInstance().removeAllCookies(null)
        signOutApp()
    }

    @Test
    fun embeddedPageLoadsLoggedInAndOpensTheAppPagesItLinksTo() {
        val user = api.signInApp()
        val token = api.state.sessions.entries.first { it.value == user.id }.key
        // Cookies are cleared before the screen opens, so the session cookie checked below must
        // have been set by the screen.
        CookieManager.getInstance().removeAllCookies(null)
        val host = hostScreen()
        Dota2WikiNavigator.startDetail(host.launchable, "item-7")
        val page = Robolectric.buildActivity(Dota2WikiDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // Polls every 100 ms until the web view exists and has loaded some URL.
        val webView = api.awaitMain { idleFor(100); page.findViewById<WebView>(R.id.webView)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
        assertEquals(Dota2WikiNavigator.itemPageUrl("item-7"), shadowOf(webView).lastLoadedUrl)
        api.awaitText(page, page.getString(R.string.dota2_wiki__title))
        assertTrue(CookieManager.getInstance().getCookie(api.baseUrl).orEmpty().contains("session=$token"))

        val client = shadowOf(webView).webViewClient!!
        // True means the client handled the link itself; it then starts the main screen with the
        // BACKPACK action.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("${api.baseUrl}/market/backpack")))
        val opened = api.awaitMain { idleFor(100); shadowOf(page).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals("BACKPACK", opened.action)

        // False leaves the outside link to the web view; after idling, no screen has been started.
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://news.example/heroes")))
        idleFor()
        assertNull(shadowOf(page).nextStartedActivity)
    }

    /** A tap on a link to [url] in the page. */
    private fun link(url: String) = object : WebResourceRequest {
        // Stands for a user tap on the top-level page: main frame, with a gesture, not a redirect,
        // a plain GET with no headers.
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
