package com.netease.buff.entry

import android.webkit.JsPromptResult
import android.webkit.WebView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.widget.view.BuffWebView
import com.netease.buff.widget.web.WebInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A page of the app's site in the web screen calls the app through the JS bridge: it gets a
 * one-time token by prompt and calls an api with it; the rules the bridge keeps.
 */
@RunWith(RobolectricTestRunner::class)
class WebActivityBridgeTest {

    @get:Rule
    val api = ApiServerRule()

    private val openAbout = """{"api":"openEntry","params":{"type":"about"}}"""
    private val close = """{"api":"closeWebView","params":{}}"""

    @Test
    fun pageOpensAnEntryAndClosesItselfThroughTheBridge() {
        val page = "${api.baseUrl}/help"
        val web = openWeb(page)
        val webView = web.findViewById<WebView>(R.id.webView)
        val bridge = bridgeOf(webView)

        assertTrue(askToken(webView, page, "t1", "openEntry"))
        assertEquals("""{"code":"OK","msg":"OK"}""", bridge.call("t1", openAbout))
        val started = api.awaitMain { shadowOf(web).nextStartedActivity }
        assertEquals(AboutActivity::class.java.name, started.component?.className)

        assertTrue(askToken(webView, page, "t2", "closeWebView"))
        bridge.call("t2", close)
        assertTrue(web.isFinishing)
    }

    @Test
    fun bridgeRefusesUsedTokensOtherSitesAndOtherApis() {
        val page = "${api.baseUrl}/help"
        val web = openWeb(page)
        val webView = web.findViewById<WebView>(R.id.webView)
        val bridge = bridgeOf(webView)

        // A prompt that asks for no token is left to the WebView.
        assertFalse(prompt(webView, page, "Your name?"))
        // A token that a page of another site got is refused.
        askToken(webView, "https://elsewhere.example/help", "t1", "closeWebView")
        assertEquals("", bridge.call("t1", close))
        // A token is good for the api it was asked for only.
        askToken(webView, page, "t2", "openEntry")
        assertEquals("", bridge.call("t2", close))
        // A token is good once.
        askToken(webView, page, "t3", "openEntry")
        assertEquals("""{"code":"OK","msg":"OK"}""", bridge.call("t3", openAbout))
        assertEquals("", bridge.call("t3", openAbout))

        api.awaitMain { shadowOf(web).nextStartedActivity }
        assertNull(shadowOf(web).nextStartedActivity)
        assertFalse(web.isFinishing)
    }

    /** Opens the web screen on [url] as its router does. */
    private fun openWeb(url: String): WebActivity =
        Robolectric.buildActivity(WebActivity::class.java, WebActivity.createIntent(RuntimeEnvironment.getApplication(), url, "Help")).setup().get()

    /** The JS interface the web screen attached to its web view. */
    private fun bridgeOf(webView: WebView): WebInterface =
        shadowOf(webView).getJavascriptInterface(BuffWebView.JS_INTERFACE_NAME) as WebInterface

    /** The page at [url] asks for [token] to call [apiName] with; true when the app took it. */
    private fun askToken(webView: WebView, url: String, token: String, apiName: String): Boolean =
        prompt(webView, url, """{"token":"$token","api":"$apiName"}""")

    /** The page at [url] calls `prompt(message)`; true when the app answered it. */
    private fun prompt(webView: WebView, url: String, message: String): Boolean =
        shadowOf(webView).webChromeClient!!.onJsPrompt(webView, url, message, "", JsPromptResult { })
}
