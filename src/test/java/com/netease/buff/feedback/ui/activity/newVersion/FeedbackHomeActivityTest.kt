/*
 * Checks the feedback centre from its FEEDBACK_V2 link to the page the server serves. It seeds one
 * feedback for a signed-in user with a real name and opens FeedbackHomeActivity from the started
 * intent. It then waits for a shown WebView to record a loaded URL and fetches that URL itself
 * over HTTP with the app's cookies. The test passes when the HTML response holds the feedback's
 * text. tearDown clears every cookie and signs out.
 */
package com.netease.buff.feedback.ui.activity.newVersion

import android.webkit.CookieManager
import android.webkit.WebView
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.FeedbackRoutes
import java.net.HttpURLConnection
import java.net.URL

/** The feedback centre's link opens its web page, which the server fills with the user's feedbacks. */
@RunWith(RobolectricTestRunner::class)
class FeedbackHomeActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Clears the session cookie set for the page, so it cannot reach the next test.
        CookieManager.getInstance().removeAllCookies(null)
        signOutApp()
    }

    @Test
    fun theFeedbackCentreShowsTheUsersFeedbacks() {
        val me = api.signInApp()
        me.realName = "Zhang San"
        api.execute(UserRequest())
        FeedbackRoutes.feedbacks(api.state) += FeedbackRoutes.Feedback(api.state.newId("F"), me.id, "Prices lag behind", "", emptyList(), null)

        val host = hostScreen()
        Entry(type = Entry.Type.FEEDBACK_V2.value, params = "{}").launch(host)
        val page = Robolectric.buildActivity(FeedbackHomeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Looks through every shown WebView and takes the first URL any of them was asked to load,
        // retrying until one has.
        val url = api.awaitMain { idleFor(100); shownViews(page.window.decorView, WebView::class.java).firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl } }

        // The page the web view loads, with the session cookie the app set for it.
        val connection = URL(url).openConnection() as HttpURLConnection
        // Sends the cookies the app stored for that URL, so the request carries the same session
        // the web view would.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url))
        val html = connection.inputStream.bufferedReader().use { it.readText() }
        // The content type is the failure message, so a non-HTML answer shows what came back.
        assertTrue(connection.contentType, connection.contentType.startsWith("text/html"))
        assertTrue(html, "Prices lag behind" in html)
    }
}
