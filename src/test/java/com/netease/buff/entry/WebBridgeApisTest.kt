/*
 * Each test opens a page through the inner Page helper, which plays the JavaScript side of the
 * bridge. It first registers a fresh token for one api through onJsPrompt, then calls
 * WebInterface.call with that token and a JSON body, and returns the bridge's immediate answer
 * string. Effects that come later are then polled on the main thread: the next started activity,
 * the last JavaScript the WebView evaluated, RemarkManager, or the 3D screen's toolbar and
 * orientation. The @After hook only signs out.
 */
package com.netease.buff.entry

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.WebView
import com.netease.buff.R
import com.netease.buff.core.network.AppConfigRequest
import com.netease.buff.inspection.csgo2.ui.Inspect3dActivity
import com.netease.buff.inspection.csgo2.ui.InspectImageGalleryActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.widget.view.BuffWebView
import com.netease.buff.widget.web.WebInterface
import gallery.GalleryModels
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
import remark.RemarkManager
import server.Answers
import server.Cs2Inspection
import server.cs2Inspections
import java.net.HttpURLConnection
import java.net.URL

/**
 * A page of the app's site (served by the stand-in) in the web screen calls each api the JS bridge
 * offers besides opening an entry and closing itself, and gets its result: the share sheet, the
 * picture viewer, the login callback, a remark the lists learn, a payment's outcome and a call the
 * app sends for it; the 3D inspection page drives its screen.
 */
@RunWith(RobolectricTestRunner::class)
class WebBridgeApisTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    /**
     * The answer string for an accepted call; a refused webview_pay answers with the same shape
     * carrying "Failure".
     */
    private val ok = """{"code":"OK","msg":"OK"}"""

    @Test
    fun shareOpensTheShareSheetWithThePagesLink() {
        val page = openPage("/m/article/7")
        // The answer only says the call was taken; the share itself shows up later as a started
        // chooser intent.
        assertEquals(ok, page.call("share", """{"title":"A good read","url":"${api.baseUrl}/m/article/7"}"""))

        val chooser = api.awaitMain { shadowOf(page.screen).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The text to share is the params' title and url joined by a newline.
        assertEquals("A good read\n${api.baseUrl}/m/article/7", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun displayImageAndImagesShowThePictureAskedFor() {
        val page = openPage("/m/article/7")
        assertEquals(ok, page.call("displayImage", """{"url":"${api.baseUrl}/images/a.png"}"""))
        assertEquals("${api.baseUrl}/images/a.png", api.awaitMain { shadowOf(page.screen).nextStartedActivity }.dataString)

        // The index is zero-based into urls: 1 picks b.png, which becomes the data of the viewer
        // intent.
        assertEquals(ok, page.call("displayImages", """{"urls":["${api.baseUrl}/images/a.png","${api.baseUrl}/images/b.png"],"index":1}"""))
        assertEquals("${api.baseUrl}/images/b.png", api.awaitMain { shadowOf(page.screen).nextStartedActivity }.dataString)
    }

    @Test
    fun loginRunsThePagesSuccessScriptForASignedInUser() {
        // Signing in first makes the login api run the success name, evaluated as "onLoggedIn()",
        // rather than the fallback.
        api.signInApp()
        val page = openPage("/m/lottery")
        assertEquals(ok, page.call("login", """{"success":"onLoggedIn","fallback":"onLoginLeft"}"""))
        api.awaitMain { idleFor(100); shadowOf(page.webView).lastEvaluatedJavascript?.takeIf { it == "onLoggedIn()" } }
    }

    @Test
    fun editRemarkReachesTheRemarksTheListsShow() {
        val page = openPage("/m/remark")
        assertEquals(ok, page.call("editRemark", """{"goods_id":"G1","assetid":"A77","remark":"for trade-up","remark_color":"red"}"""))
        api.awaitMain { idleFor(100); RemarkManager.getRemark("A77")?.takeIf { it == "for trade-up" } }
    }

    @Test
    fun webviewPayOfAnAllowedPageStartsThePaymentAndReportsItsOutcome() {
        // Adds a path pattern to the server's launch config, then AppConfigRequest brings it into
        // the app; webview_pay is taken only when the params' url matches such a pattern.
        api.state.launchConfig.externalPayPaths += "/m/wallet/pay.*"
        api.execute(AppConfigRequest())
        val page = openPage("/m/wallet/pay")
        val pay = """{"method":"alipay","pay_info":"order=7","on_paid":"onPaid","on_fail":"onPayFailed","url":"${api.baseUrl}/m/wallet/pay"}"""
        // Another page of the site may not start one.
        assertEquals("""{"code":"Failure","msg":"Failure"}""", page.call("webview_pay", pay.replace("/m/wallet/pay\"}", "/m/other\"}")))

        // With the url left at /m/wallet/pay, which matches "/m/wallet/pay.*", the same body is
        // accepted.
        assertEquals(ok, page.call("webview_pay", pay))
        // The payment stand-in answers that the user cancelled.
        api.awaitMain { idleFor(100); shadowOf(page.webView).lastEvaluatedJavascript?.takeIf { it.startsWith("onPayFailed(") } }
    }

    @Test
    fun sendRequestHandsTheServersAnswerToThePagesCallback() {
        val goods = api.state.goods.values.first()
        val page = openPage("/m/goods")
        // The callback is expected back with the server's answer in place of @response_json, so
        // the script the page gets contains the goods name.
        val request = """{"domain":"${api.baseUrl}/api/market/goods/info","method":"GET","params":{"goods_id":"${goods.id}"},"callback":"onGoods(@response_json)"}"""
        assertEquals(ok, page.call("send_request", request))

        val script = api.awaitMain { idleFor(100); shadowOf(page.webView).lastEvaluatedJavascript?.takeIf { it.startsWith("onGoods(") } }
        assertTrue(script, script.contains(goods.name))
    }

    @Test
    fun cloudInspectOfThe3dPageHidesTheControlsAndRunsTheInspectionLandscape() {
        val user = api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val picture = "https://files.example/inspect/A901.png"
        // Seeds an inspection in INSPECTED state for the signed-in user's asset A901, so the
        // gallery's 3D button has one to open.
        api.state.cs2Inspections["I1"] = Cs2Inspection("I1", user.id, "A901", goods.id, Cs2Inspection.INSPECTED, picture)
        // The inspected asset's pictures, as the inspection list opens them; their 3D button opens the 3D page.
        val gallery = Robolectric.buildActivity(InspectImageGalleryActivity::class.java, InspectImageGalleryActivity.createIntent(RuntimeEnvironment.getApplication(),
            listOf(GalleryModels.EmojiPreviewParams(picture)), InspectImageGalleryActivity.Params("A901", goods.id, Cs2Inspection.INSPECTED))).setup().get()
        gallery.findViewById<View>(R.id.inspect3d).performClick()
        val screen = Robolectric.buildActivity(Inspect3dActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        // The Page takes the URL the 3D screen itself loaded, so its tokens are asked from that
        // page's address.
        val url = shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        val page = Page(url, screen)

        // The page the stand-in serves for the asset (with the app's session cookie) calls the bridge.
        val connection = URL(url).openConnection() as HttpURLConnection
        // Sends the WebView cookie jar's cookie for that URL over a plain HttpURLConnection, so
        // the server sees the same session the WebView would.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url))
        val html = connection.inputStream.bufferedReader().use { it.readText() }
        // The HTML is passed as the failure message, so a mismatch shows what the server returned.
        assertTrue(html, Answers.html(goods.name) in html && "cloud_inspect_api" in html)

        val toolbar = screen.findViewById<View>(R.id.toolbar)
        // show_hud false hides the toolbar and turns the screen to sensor landscape; the next call
        // with true brings both back.
        assertEquals(ok, page.call("cloud_inspect_api", """{"show_hud":false,"execute":"execute"}"""))
        api.awaitMain { idleFor(100); (toolbar.visibility == View.GONE && screen.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE).takeIf { it } }
        assertEquals(ok, page.call("cloud_inspect_api", """{"show_hud":true,"restore":"execute"}"""))
        api.awaitMain { idleFor(100); (toolbar.visibility == View.VISIBLE && screen.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).takeIf { it } }
        // Cleared here because the @After hook does not touch cookies.
        CookieManager.getInstance().removeAllCookies(null)
    }

    /** A page of the stand-in's site at [url], in [screen]: by default the web screen as its router opens it. */
    private inner class Page(val url: String, val screen: Activity =
        Robolectric.buildActivity(WebActivity::class.java, WebActivity.createIntent(RuntimeEnvironment.getApplication(), url, "Page")).setup().get()) {
        val webView: WebView = screen.findViewById(R.id.webView)
        private val bridge = shadowOf(webView).getJavascriptInterface(BuffWebView.JS_INTERFACE_NAME) as WebInterface
        /**
         * Numbers the tokens t1, t2 and so on. A token is good once and only for the api it was
         * asked for, so each call needs a new one.
         */
        private var tokens = 0

        /** The page asks a token for [apiName] by prompt, then calls it with [params]; gives the bridge's answer. */
        fun call(apiName: String, params: String): String {
            val token = "t${++tokens}"
            // The page's own url goes in as the prompt's origin, since tokens asked from another
            // site are refused.
            shadowOf(webView).webChromeClient!!.onJsPrompt(webView, url, """{"token":"$token","api":"$apiName"}""", "", JsPromptResult { })
            return bridge.call(token, """{"api":"$apiName","params":$params}""")
        }
    }

    /**
     * Puts the page on the test server's own site, the origin the bridge accepts tokens from.
     */
    private fun openPage(path: String) = Page(api.baseUrl + path)
}
